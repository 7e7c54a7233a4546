/*
 * Extends Repository with lookups and deletes keyed by login, and lists of paks, logins or names.
 */
package repository;

import com.cyvotra.mylbw.model.Pak;
import java.util.List;

/**
 * The stored licence package logins.
 */
public interface PakRepository extends Repository<Pak> {

    Pak findByLogin(String login);

    List<Pak> getActivePaks();

    List<String> getBlockedLogins();

    List<String> getActiveLogins();

    List<String> findNames();

    void deleteByLogin(String login);
}
