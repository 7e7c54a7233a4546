/*
 * Base for service tasks whose response type extends BaseResponse and which also expose their
 * result as a DescriptionPagesProvider; its constructor just forwards the context to ServiceTask.
 */
package app.download;

import com.cyvotra.mylbw.api.impl.dto.BaseResponse;
import com.cyvotra.mylbw.api.impl.dto.DescriptionPagesProvider;

import app.description.DescriptionProvider;
import app.reader.AppContext;
import tasks.ServiceTask;

abstract class BaseDescriptionTask <T extends BaseResponse> extends ServiceTask<T>
        implements DescriptionProvider<DescriptionPagesProvider> {
    BaseDescriptionTask(AppContext context) {
        super(context);
    }
}
