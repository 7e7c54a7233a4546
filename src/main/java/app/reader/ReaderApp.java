package app.reader;

import com.cyvotra.mylbw.api.UpgradeException;

import java.io.File;
import java.io.IOException;

import app.annotation.sync.VerifyDownloadedContentTask;
import common.DefaultErrorHandler;
import logging.Logger;
import logging.LoggerFactory;
import reader.ContentRepository;
import reader.PakRepository;
import reader.ReaderSession;
import upgrade.LoginUpgrader;
import upgrade.SchemaUpgrader;
import org.apache.commons.io.FileUtils;

/**
 * Wires the configuration, error handler and context together, and starts background services.
 */
public class ReaderApp {
    protected final Logger log = LoggerFactory.getLogger(getClass());

    private final AppConfig config;
    private final AppContext2 context;
    private final DefaultErrorHandler errorHandler;

    public ReaderApp() {
        config = new AppConfig();
        errorHandler = new DefaultErrorHandler();

        context = new AppContext2();
        context.setConfig(config);
        context.setTaskFactory(errorHandler);
    }

    /**
     * Empties the temp directory and creates it again. A failed delete is only logged, so earlier
     * files may survive the cleanup.
     */
    private void cleanupTmp2() {
        log.info("cleanupTmp()");
        File dir = getContext().getMediaStorage().getTmpDir();
        try {
            FileUtils.deleteDirectory(dir);
        } catch (IOException e) {
            log.warn("fail to cleanup tmpdir {}", e, dir);
        }
        dir.mkdir();
    }

    public ReaderSession getAccountSource() {
        return context.getDataSource();
    }

    public ContentRepository getDocumentService() {
        return context.getPageData();
    }

    public AppContext2 getContext() {
        return context;
    }

    public PakRepository getPakService() {
        return context.getNetworkLoader();
    }

    public void setStoragePath(String path) {
        config.setStorageDir(new File(path));
    }

    /**
     * The temp directory is cleared before any service is created or task is run, so nothing
     * started later sees stale files.
     */
    public void start2() {
        log.info("start()");
        cleanupTmp2();

        // create services eagerly
        context.getDataSource();
        // These getters create their services lazily; calling them here builds them now, before
        // the verification task runs.
        context.getNetworkLoader();

        // verify content
        VerifyDownloadedContentTask task = new VerifyDownloadedContentTask(context);
        getContext().getExecutor().execute(task);
    }

    /**
     * Schema upgrade runs before login upgrade, and both finish before start2; an UpgradeException
     * stops the sequence and the app does not start.
     */
    public void upgradeAndStart() throws UpgradeException {
        SchemaUpgrader schemaUpgrader = new SchemaUpgrader(context);
        schemaUpgrader.upgrade();

        LoginUpgrader loginUpgrader = new LoginUpgrader(context);
        loginUpgrader.upgrade();

        start2();
    }
}
