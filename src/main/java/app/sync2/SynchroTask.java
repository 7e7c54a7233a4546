package app.sync2;

import com.cyvotra.mylbw.api.impl.dto.ResultCategoriesState;
import com.cyvotra.mylbw.api.impl.dto.TimestampDTO;

import reader.ServiceRequest;

import app.reader.AppContext;
import app.reader.RequestFlags;
import tasks.BaseTask;

/**
 * Task that posts the last sync timestamp to the "synchronization" method and reads the reply as
 * ResultCategoriesState.
 */
public class SynchroTask extends BaseTask<ResultCategoriesState> {


    public SynchroTask(AppContext syncContext) {
        super(syncContext);
        setBaseFlags(RequestFlags.Type.M4);
    }

    @Override
    protected void fillRequest(ServiceRequest sr) {
        // The result type must be set before the base task parses the reply.
        resultClass = ResultCategoriesState.class;

        setRequestFlags(getFlags().getSynchroFlag());

        sr.setContentType("synchro");
        sr.setMethodName("synchronization");

        // The body carries the stored last sync timestamp, which may be 0.
        sr.setJsonBody(new TimestampDTO(getSyncContext().getAppContext().getLastSyncTimestamp()));
    }

    @Override
    protected boolean needsSynchro() {
        final String devToken = getSyncContext().getAccount().getToken();
        final boolean isDirty = getSyncContext().getAppContext().isDirty();
        final long lastSynchronization = getSyncContext().getAppContext().getLastSyncTimestamp();

        // True when the account has a token (not null or empty), and the context is dirty or no
        // sync has happened before. With a token, dirty with timestamp 0 gives true, and clean
        // with timestamp 5000 gives false.
        return devToken != null && !devToken.isEmpty() && (isDirty || lastSynchronization == 0);
    }
}
