package app.source;

import com.cyvotra.mylbw.model.VersionInfo;

import repository.Repository;

/**
 * The stored table-of-contents and link info of versions.
 */
public interface VersionInfoSource extends Repository<VersionInfo> {
}
