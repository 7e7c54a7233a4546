/*
 * Builds a GET request for a version's EPUB info data, through the trial target or the
 * full-download target. While configuring, it sets the version state to DOWNLOADING_DATA and tags
 * the request by book and version. Unlike the EPUB request, it registers no callback and sends no
 * version header.
 */
package download;

import com.cyvotra.mylbw.model.Version;

import app.reader.AppContext;
import app.reader.Categories;
import reader.ServiceRequest;

import app.source.VersionSource;

import request.DownloadRequest;

/**
 * Downloads the EPUB info data of a version, either as trial reading or as full download.
 */
public class EpubInfoDownloadRequest extends DownloadRequest {
    protected final long versionId;
    protected final long bookId;
    protected final VersionSource versionRepository;

    private final boolean trialReading;

    /**
     * The parameter order is versionId then bookId, the reverse of EpubDownloadRequest; both are
     * long, so swapping them still compiles.
     */
    public EpubInfoDownloadRequest(AppContext appContext, long versionId, long bookId, boolean trialReading) {
        super(appContext);
        this.versionId = versionId;
        this.bookId=bookId;
        versionRepository = getAppContext().getVersionSource();
        this.trialReading = trialReading;
        setCategory(Categories.Category.M4);
    }

    @Override
    protected void configureRequest(ServiceRequest request) {
        request.setHttpMethod(ServiceRequest.HttpMethod.GET);
        if(trialReading) {
            setTarget(getTargetFactory().createTrialTarget(versionId));
            request.setContentType("trialReading");
            request.setMethodName("epubInfo");
        }else {
            setTarget(getTargetFactory().createDownloadTarget(versionId));
            request.setContentType("download");
            request.setMethodName("epubInfo");
        }

        versionRepository.setVersionState(versionId, Version.VersionState.DOWNLOADING_DATA);
        setTag(tags.epubInfoTag(bookId,versionId));
    }

    @Override
    protected boolean isDownloaded() {
        // Any state whose database value is at or above DATA_DOWNLOADED counts as downloaded, so
        // later states such as an EPUB already being fetched also pass.
        return versionRepository.getVersionState(versionId).getDbValue() >= Version.VersionState.DATA_DOWNLOADED.getDbValue();
    }
}
