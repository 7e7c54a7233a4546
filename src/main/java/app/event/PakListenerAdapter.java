/*
 * Both callbacks have empty bodies, so calling super from a subclass adds nothing.
 */
package app.event;

import com.cyvotra.mylbw.model.Pak;

import reader.PakRepository;

/**
 * A pak listener that ignores every event; subclasses override the ones they need.
 */
public class PakListenerAdapter implements PakRepository.PakListener {
    @Override
    public void onPakUpdated(Pak pak, Boolean isScanFinished) {
    }

    @Override
    public void onPakRemoved(Pak pak, Boolean isScanFinished) {
    }
}
