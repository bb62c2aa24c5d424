/*
 * Lists the available speech voices and starts or cancels their downloads. The voice array is
 * built in onCreateView and wrapped in a new adapter on every onStart. Between onStart and onStop
 * the fragment is registered in the static VoiceHelper.voicesFragment. Starting or cancelling a
 * download sends an intent to DownloadService, sets or clears the voice's loading flag through
 * VoiceHelper, and redraws the list.
 */
package com.pelrolia.chitatelapp.fragment;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.ListFragment;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Toast;

import com.pelrolia.chitatelapp.ChitatelApplication;
import com.pelrolia.chitatelapp.R;
import com.pelrolia.chitatelapp.controls.ReaderControls;
import com.pelrolia.chitatelapp.controls.Resettable;
import com.pelrolia.chitatelapp.custom.view.VoiceItemView;
import com.pelrolia.chitatelapp.helpers.VoiceHelper;
import com.pelrolia.chitatelapp.helpers.VoiceInfo;
import com.pelrolia.chitatelapp.services.BookProcessorService;
import com.pelrolia.chitatelapp.services.DownloadService;

public class VoicesFragment extends ListFragment implements Resettable {
    ReaderControls readerControls;
    /**
     * The fragment's own array, holding the same VoiceInfo objects that VoiceHelper returned, so
     * progress set on them reaches the adapter built from it.
     */
    private VoiceInfo[] voices;
    View rootView;
    ImageButton arrowButton;
    protected View infoFooter;
    MediaPlayer mediaPlayer;
    View loadingView;
    /**
     * Row whose sample is playing; onPause clears its play button, so it must be set whenever
     * mediaPlayer is playing.
     */
    VoiceItemView playingSampleRow;
    public Dialog progressDialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((ChitatelApplication) getActivity().getApplication()).sendScreen(getClass().getName());
        rootView = inflater.inflate(R.layout.fragment_voices, container, false);

        // The action bar is configured at view creation, so the title and up button are in place
        // before the list shows.
        setupActionBar();

        //Получаем список всех доступны голосов
        VoiceInfo[] voicesTmp = VoiceHelper.getVoices(getActivity(), 1);
        voices = new VoiceInfo[voicesTmp.length];
        for (int i = 0; i < voicesTmp.length; i++) {
            voices[i] = voicesTmp[i];
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        //Указываем себя в helper'e
        VoiceHelper.voicesFragment = this;
        //Устанавливаем адаптер
        setListAdapter(new VoicesAdapter(this, getActivity(), voices));

        getListView().getViewTreeObserver().addOnGlobalLayoutListener(new VoicesListLayoutListener(this));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only a sample that is playing is stopped and its row unmarked, so no audio continues
        // after the fragment leaves the screen.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            playingSampleRow.setSelectedPlaySampleButton(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears the static reference set in onStart.
        VoiceHelper.voicesFragment = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The activity must implement ReaderControls; it is used to restart the engine when a
        // download completes.
        readerControls = (ReaderControls) getActivity();
    }

    /*Nastraivaem na shapku*/
    private void setupActionBar() {
        ActionBar actionBar = getActivity().getActionBar();
        actionBar.setTitle(getResources().getString(R.string.voice_fragment_action_bar));
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home acts as back; every item, home or not, is reported handled.
        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
        }
        return true;
    }

    //Скачивание файла при нажатии кнопки в списке
    protected void startDownload(VoiceInfo voice) {
        // The service gets the voice's file name and both ids; afterwards the voice is marked as
        // loading in VoiceHelper and the list is redrawn.
        Intent downloadIntent = new Intent(getActivity().getApplicationContext(), DownloadService.class);
        // Номер языка и голоса для дальнейшего помещения в базу
        downloadIntent.putExtra("FILE_NAME", VoiceHelper.getVoiceFileName(voice.getLanguageId(), voice.getVoiceId()));
        downloadIntent.putExtra("LANGUAGE_ID", voice.getLanguageId());
        downloadIntent.putExtra("VOICE_ID", voice.getVoiceId());
        getActivity().startService(downloadIntent);

        VoiceHelper.setVoiceLoading(getActivity(), voice.getLanguageId(), voice.getVoiceId(), true);
        reset();
    }

    protected void cancelDownload(VoiceInfo voice) {
        // Same service and ids as a download, with STOP_DOWNLOAD set; the voice's progress goes
        // back to 0 and its loading flag is cleared before the redraw.
        Intent downloadIntent = new Intent(getActivity().getApplicationContext(), DownloadService.class);
        downloadIntent.putExtra("LANGUAGE_ID", voice.getLanguageId());
        downloadIntent.putExtra("VOICE_ID", voice.getVoiceId());
        downloadIntent.putExtra("STOP_DOWNLOAD", true);
        getActivity().startService(downloadIntent);

        voice.setDownloadProgress(0);
        VoiceHelper.setVoiceLoading(getActivity(), voice.getLanguageId(), voice.getVoiceId(), false);
        reset();
    }

    // @return true, если в данный момент загружается выбранный голос
    protected boolean isDownloading(VoiceInfo voice) {
        // True only when both the language id and the voice id match the static fields on
        // BookProcessorService.
        return BookProcessorService.langId == voice.getLanguageId() &&
                BookProcessorService.voiceId == voice.getVoiceId();
    }

    /*
     * Если свободного места меньг 500 мегабайт, показываем
       тост с количеством, сколько ещё нужно освободить, чтобы
       закачать голос
     * */
    protected boolean hasEnoughFreeSpace() {
        boolean hasEnoughFreeSpace = false;

        // Free space in whole MiB by integer division. With 300 MiB free, the toast asks for 200
        // more and the method returns false; with 500 or more it returns true and shows no toast.
        long availableSpace = Environment.getExternalStorageDirectory().getFreeSpace() / 1024 / 1024;
        if (availableSpace < 500) {
            Toast.makeText(getActivity(), String.format(getString(R.string.no_enough_free_space), String.valueOf(500 - availableSpace)), Toast.LENGTH_LONG).show();
        } else {
            hasEnoughFreeSpace = true;
        }
        return hasEnoughFreeSpace;
    }

    /**
     * Redraws the list, looks the voice up again and tells the user that the voice could not be
     * fetched over the network.
     */
    public void onDownloadFailed(int languageId, int voiceId) {
        ((ArrayAdapter)getListAdapter()).notifyDataSetChanged();
        VoiceHelper.getVoice(getActivity(), voiceId, languageId);
        Toast.makeText(getActivity(), getString(R.string.problem_with_internet_voice_loading), Toast.LENGTH_SHORT).show();
    }

    public void onDownloadComplete(int languageId, int voiceId) {
        ((ArrayAdapter)getListAdapter()).notifyDataSetChanged();

        // Restarted only on success, not on failure.
        readerControls.restartEngine();

        VoiceHelper.getVoice(getActivity(), voiceId, languageId);
    }

    public void updateDownloadProgress(int languageId, int voiceId, int value) {
        // Linear search for the matching voice: the first match gets the value and triggers one
        // redraw, and no match changes nothing.
        for (int i = 0; i < voices.length; i++) {
            if (voices[i].getLanguageId() == languageId && voices[i].getVoiceId() == voiceId) {
                voices[i].setDownloadProgress(value);
                ((ArrayAdapter)getListAdapter()).notifyDataSetChanged();
                return;
            }
        }
    }

    @Override
    public void reset() {                   //обновить список закачанных голосов
        // Before onStart has set an adapter, getListAdapter returns null; the exception this
        // causes is caught and printed instead of propagating.
        try {
            ((ArrayAdapter)getListAdapter()).notifyDataSetChanged();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
