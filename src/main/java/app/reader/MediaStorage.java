/*
 * Maps engine data to file locations under the storage directory of AppContext's configuration.
 * Every method builds a fresh File from the directory current at call time and does nothing on
 * disk, so nothing is created or checked for existence. Document files sit under
 * documents/<documentId>, and version-specific files sit one level deeper under the version id.
 */
package app.reader;

import com.cyvotra.mylbw.model.MimeType;

import java.io.File;

/**
 * The layout of the legacy engine's files under the configured storage directory.
 */
public class MediaStorage {

    private final AppContext context;

    public MediaStorage(AppContext context) {
        this.context = context;
    }

    /**
     * If no storage directory is set, File(null, child) gives a path relative to the working
     * directory.
     */
    private File getStorageDir() {
        return context.getConfig().getStorageDir();
    }

    /**
     * The H2 database file without its ".mv.db" suffix, which H2 adds itself.
     */
    public File getDatabaseFile() {
        return new File(getStorageDir(), "db");
    }

    public File getPropertiesFile() {
        return new File(getStorageDir(), "application.properties");
    }

    public File getSchemaPatchFile() {
        return new File(getStorageDir(), "schema.patch");
    }

    public File getLoginPatchFile() {
        return new File(getStorageDir(), "login.patch");
    }

    /**
     * The directory a news item or other named download is unpacked into.
     */
    public File getDataDir(String name) {
        return new File(getStorageDir(), "data/" + name);
    }

    /**
     * The directory of the annotations' media attachments.
     */
    public File getDirectory() {
        return new File(getStorageDir(), "media");
    }

    /**
     * The file of one attachment, named by its uuid and its type's extension.
     */
    public File getFile(String uuid, MimeType mimeType) {
        // Example: uuid "a1" with extension "png" gives media/a1.png under the storage directory.
        return new File(getDirectory(), uuid + "." + mimeType.getExtension());
    }

    /**
     * The downloaded file of one page of a document.
     */
    public File getPageFile(long documentId, long pageId) {
        // Example: document 12, page 345 gives documents/12/pages/345.tar.gz; no version id
        // appears in this path.
        return new File(getDocumentDir(documentId), "pages/" + pageId + ".tar.gz");
    }

    /** The downloaded data privacy text in one language. */
    public File dseFile(String language) {
        // Example: language "en" gives assets/dse_en.html; the language string is used exactly as
        // passed.
        return new File(getStorageDir(), "assets/dse_" + language + ".html");
    }

    /** The downloaded imprint in one language. */
    public File impressumFile(String language) {
        return new File(getStorageDir(), "assets/impressum_" + language + ".html");
    }

    public File getTmpDir() {
        return new File(getStorageDir(), "tmp");
    }

    /**
     * The directory of one document's files.
     */
    public File getDocumentDir(long documentId) {
        return new File(getStorageDir(), "documents/" + documentId);
    }

    /**
     * The doc info file of one version: the info of its pages.
     */
    public File getDocInfoFile(long documentId, long versionId) {
        // Example: document 12, version 3 gives documents/12/3/docinfo.
        return new File(getDocumentDir(documentId), versionId + "/docinfo");
    }

    /**
     * This is the document-wide cover; the overload below keeps one cover per version under the
     * version's directory.
     */
    public File getCoverFile(long documentId) {
        return new File(getDocumentDir(documentId), "cover");
    }

    public File getCoverFile(long documentId, long versionId) {
        return new File(getDocumentDir(documentId), versionId + "/cover");
    }
}
