/*
 * Supplies one VoiceItemView per voice and handles clicks from every button on every row. Each
 * button's tag is its row, so onClick gets both the row and its VoiceInfo. The remove button
 * deletes the voice's files. The listen button plays or stops a raw-resource sample through the
 * fragment's single MediaPlayer, and the playing row is tracked in fragment.playingSampleRow. The
 * control button acts on the row's state: it downloads, cancels, starts a purchase or selects the
 * voice.
 */
package com.pelrolia.chitatelapp.fragment;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.pelrolia.chitatelapp.R;
import com.pelrolia.chitatelapp.activity.VoiceActivity;
import com.pelrolia.chitatelapp.custom.view.VoiceItemView;
import com.pelrolia.chitatelapp.helpers.VoiceHelper;
import com.pelrolia.chitatelapp.helpers.VoiceInfo;

/**
 * Строки списка голосов. Кнопки строки (управление, удаление из меню, образец) приходят в onClick,
 * их тег - сама строка.
 */
class VoicesAdapter extends ArrayAdapter<VoiceInfo> implements View.OnClickListener {
    /**
     * Fragment that owns mediaPlayer, playingSampleRow, the download calls and readerControls.
     */
    final VoicesFragment fragment;

    VoicesAdapter(VoicesFragment fragment, Context context, VoiceInfo[] voices) {
        // Resource 0 is passed because getView builds its rows in code and never inflates one.
        super(context, 0, voices);
        this.fragment = fragment;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is built on every call, so the playing-sample marker must be carried over
        // below.
        VoiceItemView row = new VoiceItemView(getContext());
        VoiceInfo voice = getItem(position);
        row.setController(voice);
        // The new row of the voice whose sample is playing takes over the selected button
        if (fragment.playingSampleRow != null && fragment.playingSampleRow.getController() == voice
                && fragment.playingSampleRow.isPlaySampleSelected()) {
            row.setSelectedPlaySampleButton(true);
            // The new row is recorded as the playing one, so a later stop clears the button on the
            // view that is on screen.
            fragment.playingSampleRow = row;
        }
        // Loading is tested first, so a voice flagged both loading and loaded shows as loading.
        if (voice.isLoading(getContext()))
            row.showLoadingState();
        else if (voice.isLoaded(getContext()))
            row.showLoadedState();
        else
            row.showUnloadedState();
        row.setControllerTag(row);
        row.setOnControllButtonClickListener(this);
        row.setRemoveButtonTag(row);
        row.setOnRemoveButtonClickListener(this);
        row.setPlayVoiceSampleButtonTag(row);
        row.setOnPlayVoiceSampleButtonClick(this);
        return row;
    }

    @Override
    public void onClick(View view) {
        VoiceItemView row = (VoiceItemView) view.getTag();
        VoiceInfo voice = row.getController();
        if (view.getId() == R.id.removeButton) {
            // Deletes the files and clears the loaded flag, then the popup is closed and the
            // fragment reset.
            VoiceHelper.removeVoice(getContext(), voice.getLanguageId(), voice.getVoiceId());
            row.dismissPopup();
            fragment.reset();
        } else if (view.getId() == R.id.voiceListenButton) {
            // Образец голоса: res/raw/<архив голоса>.wav; повторное нажатие его останавливает
            boolean wasSelected = row.isPlaySampleSelected();
            // Any sample already playing is stopped first, so at most one plays. wasSelected is
            // read before that, because releasing clears the button on the playing row, which may
            // be this same row. Tapping the playing row again therefore only stops it.
            if (fragment.mediaPlayer != null) {
                fragment.mediaPlayer.release();
                fragment.mediaPlayer = null;
                fragment.playingSampleRow.setSelectedPlaySampleButton(false);
            }
            // MediaPlayer.create gives null when the sample can't be played
            if (!wasSelected && (fragment.mediaPlayer = MediaPlayer.create(getContext(), getContext().getResources().getIdentifier(
                    VoiceHelper.getVoiceFileName(voice.getLanguageId(), voice.getVoiceId()).replace(".zip", ""), "raw", getContext().getPackageName()))) != null) {
                // The resource name is the voice's archive name without ".zip". For example, voice
                // 1 of language 1 gives "anna_russian.zip", so the lookup is raw/anna_russian.
                fragment.playingSampleRow = row;
                fragment.mediaPlayer.start();
                row.setSelectedPlaySampleButton(true);
            }
        } else {
            // The state comes from the row, not from the stored flags.
            switch (row.getState()) {
            case UNLOADED:
                // With too little free space, nothing happens here.
                if (fragment.hasEnoughFreeSpace())
                    fragment.startDownload(voice);
                break;
            case LOADING:
                fragment.cancelDownload(voice);
                break;
            case UNBOUGHT:
                ((VoiceActivity) fragment.getActivity()).purchaseVoice(voice.getVoiceId(), voice.getLanguageId());
                break;
            case LOADED:
                // The picked voice goes to the reader controls before the list is reset.
                fragment.readerControls.setVoice(voice.getVoiceId(), voice.getLanguageId());
                fragment.reset();
                break;
            }
        }
    }
}
