/*
 * Sends a new password to the reader service's savepassword method, together with the current
 * reader login. If no login is present, fillRequest throws a TaskException, and @SneakyThrows lets
 * it do so without a throws clause. handleError passes an error to the base handler only when
 * shouldReport accepts it, but every error goes to the request cache.
 */
package app.annotation.sync;

import com.cyvotra.mylbw.api.impl.TaskException;
import com.cyvotra.mylbw.api.impl.dto.BaseResponse;
import com.cyvotra.mylbw.api.impl.dto.ReaderLoginDTO;
import com.cyvotra.mylbw.api.impl.dto.ReaderPasswordDTO;

import lombok.SneakyThrows;
import reader.ServiceRequest;
import tasks.ServiceTask;

public class SavePasswordTask extends ServiceTask<BaseResponse>
{
    private final String newPassword;

    @Override
    @SneakyThrows
    protected void fillRequest(ServiceRequest _request)
    {
        _request.setUrl(getServiceHelper().getBaseUrl());
        responseType = BaseResponse.class;
        _request.setContentType("reader");
        _request.setMethodName("savepassword");
        ReaderPasswordDTO _reader = new ReaderPasswordDTO();
        // The login is read on each fillRequest call, so it reflects the session at the moment the
        // request is built.
        ReaderLoginDTO _loginReader = getReaderLoginIfAny();

        if (_loginReader == null) {
            throw new TaskException(this, "reader is not logged it");
        }
        _reader.setReader(_loginReader);
        _reader.setNewpassword(newPassword);

        _request.setJsonBody(_reader);
    }

    @Override
    protected void handleError(TaskException _e)
    {
        if (shouldReport(_e)) {
            super.handleError(_e);
        }

        // Runs whether or not the error was reported above.
        getContext().getRequestCache().notifyError(_e);
    }

    protected SavePasswordTask(String _newPassword)
    {
        super(null);
        newPassword = _newPassword;
    }
}
