/*
 * Prepares the native TTS engine in four ordered steps: load and apply the config, set the
 * language, initialize, then select the voice. Each step sets a ready flag on the service and
 * reports it to the callback. The && chain stops at the first failed step, so the flags of later
 * steps keep their earlier values. active is false for the whole run and is set true at the end
 * whatever the outcome, which releases threads that wait on it, such as StartPlayThread and
 * EnginePlayThread.
 */
package com.pelrolia.chitatelapp.services;

import com.pelrolia.chitatelapp.TrialUtils;
import com.pelrolia.chitatelapp.helpers.VoiceHelper;
import com.cyvonor.breader.TTSEngine3;

class EngineStartThread implements Runnable {
    final BookProcessorService service;

    EngineStartThread(BookProcessorService bookprocessorservice) {
        service = bookprocessorservice;
    }

    @Override
    public void run() {
        android.util.Log.d("THREADS", (new StringBuilder("START_ENGINE_THREAD ")).append(Thread.currentThread().getId()).append(" ").append(Thread.currentThread().getName()).toString());
        // Clearing active first makes the play threads hold until setup finishes.
        service.active = false;
        service.notifyCallbackReset();
        if (loadEngineConfig() && setEngineLanguage() && initEngine()) {
            applyVoice();
        }
        service.active = true;
        service.notifyCallbackReset();
    }

    private boolean applyVoice() {
        service.contentReady = false;
        // The voice is applied only if it is available or the trial allows it; otherwise
        // contentReady stays false and onVoiceSet is not called.
        if (VoiceHelper.getVoice(service, BookProcessorService.voiceId, BookProcessorService.langId).isAvailable(service) || TrialUtils.isWithinTrial(service, BookProcessorService.langId, BookProcessorService.voiceId)) {
            String s = VoiceHelper.getVoiceDisplayName(BookProcessorService.langId, BookProcessorService.voiceId);
            int i = TTSEngine3.TTSWGetVoicesAmount();
            int j = 0;
            // Linear search of the engine's voices by display name; j ends as -1 when no name
            // matches, and that -1 is still passed to TTSWSetVoice.
            do {
                if (j >= i) {
                    j = -1;
                    break;
                }
                if (TTSEngine3.TTSWGetVoice(j).equals(s)) {
                    break;
                }
                j++;
            } while (true);
            service.contentReady = true;
            // When the engine rejects the voice, VoiceHelper records it as not loaded for this
            // language.
            if (!TTSEngine3.TTSWSetVoice(j)) {
                service.contentReady = false;
                VoiceHelper.setVoiceLoaded(service.getApplicationContext(), BookProcessorService.langId, BookProcessorService.voiceId, false);
            }
            if (service.callback != null) {
                service.callback.onVoiceSet(service.contentReady);
            }
        }
        return service.contentReady;
    }

    private boolean initEngine() {
        // Starts true and is cleared on failure, so the callback and the return value both carry
        // this call's result; setEngineLanguage follows the same pattern.
        service.voiceReady = true;
        if (!TTSEngine3.TTSWInitialize()) {
            service.voiceReady = false;
        }
        if (service.callback != null) {
            service.callback.onEngineInitialized(service.voiceReady);
        }
        return service.voiceReady;
    }

    private boolean setEngineLanguage() {
        service.engineReady = true;
        if (!TTSEngine3.TTSWSetLanguage(BookProcessorService.langId)) {
            service.engineReady = false;
        }
        if (service.callback != null) {
            service.callback.onLanguageSet(service.engineReady);
        }
        return service.engineReady;
    }

    private boolean loadEngineConfig() {
        service.readerReady = true;
        // The template is read from voicesPath/config.cfg only once and then kept on the service;
        // if reading yields null this step fails and the next run tries again.
        if (service.ssmlTemplate == null) {
            service.ssmlTemplate = service.readFileText((new StringBuilder()).append(service.voicesPath).append("/config.cfg").toString());
        }
        if (service.ssmlTemplate == null) {
            service.readerReady = false;
            if (service.callback != null) {
                service.callback.onConfigSet(service.readerReady);
            }
            return false;
        } else {
            // The engine receives the output of buildSsmlWithSpeed, not the raw template.
            if (!TTSEngine3.TTSWSetCfg(service.buildSsmlWithSpeed(), false)) {
                service.readerReady = false;
            }
            if (service.callback != null) {
                service.callback.onConfigSet(service.readerReady);
            }
            return service.readerReady;
        }
    }
}
