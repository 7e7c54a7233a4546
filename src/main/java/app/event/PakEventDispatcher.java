/*
 * Fans pak updates and removals out to its listeners; being a PakListener itself, it can be
 * registered once in their place.
 */
package app.event;

import com.cyvotra.mylbw.model.Pak;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import reader.PakRepository;

/**
 * Hands each pak event on to every registered listener.
 */
public class PakEventDispatcher implements PakRepository.PakListener {
    /**
     * Copy-on-write: each dispatch walks a snapshot, so a listener added during one only receives
     * later events.
     */
    private final List<PakRepository.PakListener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(PakRepository.PakListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onPakUpdated(Pak pak, Boolean isScanFinished) {
        // Listeners are called in the order they were added, with the same arguments.
        for (PakRepository.PakListener l : listeners) l.onPakUpdated(pak, isScanFinished);
    }

    @Override
    public void onPakRemoved(Pak pak, Boolean isScanFinished) {
        for (PakRepository.PakListener l : listeners) l.onPakRemoved(pak, isScanFinished);
    }
}
