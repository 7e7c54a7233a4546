package app.dao;

import com.cyvotra.mylbw.model.VersionInfo;

import app.reader.AppContext;
import app.source.VersionInfoSource;

/**
 * Provides access and manipulation methods for {@link VersionInfo} stored
 */
public class VersionInfoDao extends BaseDao<VersionInfo> implements VersionInfoSource {
    public VersionInfoDao(AppContext appContext) {
        super(appContext, VersionInfo.class);
    }
}
