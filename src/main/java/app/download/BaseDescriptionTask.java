package app.download;

import com.cyvotra.mylbw.api.impl.dto.BaseResponse;
import com.cyvotra.mylbw.api.impl.dto.DescriptionPagesProvider;

import app.description.DescriptionProvider;
import app.reader.AppContext;
import app.tasks.BaseTask;

/**
 * Shared base for description requests. Subclasses choose the response type T.
 */
abstract class BaseDescriptionTask <T extends BaseResponse> extends BaseTask<T>
        implements DescriptionProvider<DescriptionPagesProvider> {
    BaseDescriptionTask(AppContext context) {
        super(context);
    }
}
