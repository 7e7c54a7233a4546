package reader;

import viewmodel.BookmarksViewModel;

/**
 * Receives errors raised for a bookmarks view model.
 */
public interface ErrorHandler {

    void onError(BookmarksViewModel viewModel, Throwable e);
}
