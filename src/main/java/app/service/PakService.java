/*
 * Pak repository that reads paks through the context's path helper and reacts to pak and session
 * events. Pak updates and removals broadcast a cleared repository on the event bus unless sync is
 * already marked pending. A session refresh deletes the reader paks from the store and reports the
 * activated ones as removed.
 */
package app.service;

import com.cyvotra.mylbw.model.Pak;

import java.util.List;

import reader.PakRepository;
import reader.ReaderSession;

import app.event.PakEventDispatcher;
import app.event.PakListenerAdapter;
import app.event.RepositoryEventDispatcher;
import app.event.SessionListenerAdapter;
import app.reader.AppContext;
import app.reader.BaseService;


import sync.SyncStateHolder;

public class PakService extends BaseService implements PakRepository {

    private final PakEventDispatcher listeners;
    private final RepositoryEventDispatcher syncManager;
    private final SyncStateHolder connectionState;

    /**
     * Both handlers ignore the pak and the active flag; only the sync pending state decides
     * whether the cleared-repository event is sent.
     */
    private final PakListener pakListener = new PakListenerAdapter() {

        @Override
        public void onPakUpdated(Pak pak, Boolean active) {
            if (!connectionState.isPending()) {
                syncManager.notifyRepositoryCleared();
            }
        }

        @Override
        public void onPakRemoved(Pak pak, Boolean active) {
            if (!connectionState.isPending()) {
                syncManager.notifyRepositoryCleared();
            }
        }
    };

    private final ReaderSession.SessionListener readerListener = new SessionListenerAdapter() {

        @Override
        public void onSessionRefreshed() {
            removeReaderPaks();
        }
    };
    private boolean enabled = true;

    public PakService(AppContext appContext) {
        super(appContext);
        log.info("new PakService()");
        listeners = appContext.getTaskCache();
        syncManager = appContext.getEventBus();
        connectionState = appContext.getPreferences().getSyncState();
        addPakListener(pakListener);
        getContext().getRequestCache().addListener(readerListener);
    }

    private void removeReaderPaks() {
        log.info("removeReaderPaks()");
        repository.PakRepository paks = getContext().getPathHelper();
        PakEventDispatcher listener = getContext().getTaskCache();
        // Iterates the list that findAll returned while deleting entries from the store by login.
        for (Pak pak : (List<Pak>) paks.findAll()) {
            String code = pak.getLogin();
            if (pak.isReader()) {
                paks.deleteByLogin(code);
                // Only activated paks produce a removal event. It is sent after the store delete,
                // with active set to true, and the in-memory pak is deactivated first.
                if (pak.isActivated()) {
                    pak.setActivated(false);
                    listener.onPakRemoved(pak, Boolean.valueOf(true));
                }
            }
        }
    }

    public final void addPakListener(PakListener listener) {
        listeners.addListener(listener);
    }

    @Override
    public List<String> getPakNames() {
        return getContext().getPathHelper().findNames();
    }

    @Override
    public List<Pak> getPaks() {
        return getContext().getPathHelper().findAll();
    }

    @Override
    public boolean hasPaks() {
        // Reports the enabled flag, not a count of stored paks; the flag starts true and nothing
        // in this class reassigns it.
        return enabled;
    }

}
