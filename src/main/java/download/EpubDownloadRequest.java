/*
 * Builds a GET request that fetches a version's EPUB, using either the trial target or the
 * full-download target, and tracks progress through the version state kept in VersionSource. The
 * constructor captures the ids, the trial flag and the sources taken from AppContext.
 * configureRequest then chooses the target and content type, marks the version as
 * DOWNLOADING_EPUB, registers this object as the request callback and tags the request by book and
 * version. isDownloaded compares the stored state's database value against EPUB_DOWNLOADED.
 */
package download;

import com.cyvotra.mylbw.model.Version;

import app.reader.AppContext;
import app.reader.Categories;
import reader.ContentRepository;
import reader.RequestCallback;
import reader.ServiceRequest;

import app.source.VersionSource;

import request.DownloadRequest;

/**
 * Downloads the EPUB of a version, either as trial reading or as full download.
 */
public class EpubDownloadRequest extends DownloadRequest implements RequestCallback {

    private final long versionId;
    private final long bookId;
    private final VersionSource versionRepository;
    private final ContentRepository.RepositoryListener downloadListener;
    private final boolean trialReading;

    public EpubDownloadRequest(AppContext appContext, long bookId,long versionId, boolean trialReading) {
        super(appContext);
        setCategory(Categories.Category.M4);
        this.versionId = versionId;
        this.bookId=bookId;
        versionRepository = appContext.getVersionSource();
        this.trialReading = trialReading;
        downloadListener = appContext.getRepositoryListener();
    }

    @Override
    protected void configureRequest(ServiceRequest request) {
        request.setHttpMethod(ServiceRequest.HttpMethod.GET);
        if(trialReading) {
            setTarget(getTargetFactory().createTrialTarget(versionId));
            request.setContentType("trialReading");
            request.setMethodName("epub");
            // Only the trial branch sends the version id as a header; the full download adds no
            // header here.
            request.putHeader("versionId", String.valueOf(versionId));
        }else {
            setTarget(getTargetFactory().createDownloadTarget(versionId));
            request.setContentType("download");
            request.setMethodName("epub");
        }

        versionRepository.setVersionState(versionId, Version.VersionState.DOWNLOADING_EPUB);
        request.setCallback(this);
        setTag(tags.epubTag(bookId,versionId));
    }

    @Override
    protected boolean isDownloaded() {
        // Relies on VersionState database values rising with progress, so any state at or above
        // EPUB_DOWNLOADED counts as downloaded.
        return versionRepository.getVersionState(versionId).getDbValue() >= Version.VersionState.EPUB_DOWNLOADED.getDbValue();
    }
}
