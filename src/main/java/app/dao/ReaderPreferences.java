/*
 * Keeps the reader's account and annotation-sync settings in a key-value SettingsStore, one
 * "reader." key per value, taken from the app context's getImageLoader(). Getters supply defaults
 * when a key is absent: 0 for the annotation counters, false for validation, and SocialNet.NONE
 * for the login provider.
 */
package app.dao;

import com.cyvotra.mylbw.api.impl.dto.ReaderLoginProvider;
import com.cyvotra.mylbw.api.impl.dto.SocialNet;
import com.cyvotra.mylbw.model.ReaderInfo;

import app.reader.AppContext;
import app.source.ReaderPreferencesContract;
import reader.SettingsStore;

public class ReaderPreferences implements ReaderPreferencesContract {

    private final SettingsStore store;

    public ReaderPreferences(AppContext appContext) {
        store = appContext.getImageLoader();
    }

    @Override
    public void setAnnotationsVersionOnServer(int version) {
        store.putValue("reader.annotationsVersionOnServer", version);
    }

    @Override
    public boolean isValidated() {
        // getBoolean can return null for an unset key, so the unboxing is guarded and an unset
        // flag reads as false.
        Boolean validated = store.getBoolean("reader.validation");
        return validated == null ? false : validated;
    }

    @Override
    public String getError() {
        return store.getString("reader.error");
    }

    @Override
    public String getLogin() {
        return store.getString("reader.login");
    }

    @Override
    public void setValidated(boolean validated) {
        store.putValue("reader.validation", validated);
    }

    @Override
    public ReaderLoginProvider getLoginProvider() {
        // A missing network becomes NONE and falls through to the generic constructor; OPEN_ID is
        // rebuilt from the separately stored provider id instead of the network type.
        SocialNet net = store.getValue("reader.socialnet", SocialNet.class);
        if (net == null) {
            net = SocialNet.NONE;
        } else if (net == SocialNet.OPEN_ID) {
            String providerId = store.getString("reader.socialnet.provider");
            return new ReaderLoginProvider(providerId);
        }

        return new ReaderLoginProvider(net);
    }

    @Override
    public int getAnnotationsGroupsInvalid() {
        // Null means the key was never written; it reads as 0, as do the two annotation version
        // getters below.
        Integer value = store.getInt("reader.annotationsGroupsInvalid");
        return value == null? 0 : value;
    }

    @Override
    public int getAnnotationsVersion() {
        Integer value = store.getInt("reader.annotationsVersion");
        return value == null? 0 : value;
    }

    @Override
    public void setLogin(String login) {
        store.putValue("reader.login", login);
    }

    @Override
    public void setPassword(String password) {
        store.putValue("reader.password", password);
    }

    @Override
    public int getAnnotationsVersionOnServer() {
        Integer value = store.getInt("reader.annotationsVersionOnServer");
        return value == null? 0 : value;
    }

    @Override
    public void setError(String error) {
        store.putValue("reader.error", error);
    }

    @Override
    public String getPassword() {
        return store.getString("reader.password");
    }

    @Override
    public void setLoginProvider(ReaderLoginProvider provider) {
        // Both keys are written so getLoginProvider can rebuild an OPEN_ID provider from
        // reader.socialnet.provider.
        store.putValue("reader.socialnet", provider.getType());
        store.putValue("reader.socialnet.provider", provider.getProviderId());
    }

    @Override
    public void setAnnotationsVersion(int version) {
        store.putValue("reader.annotationsVersion", version);
    }

    @Override
    public void setInfo(ReaderInfo info) {
        store.putValue("reader.info", info);
    }

    @Override
    public ReaderInfo getInfo() {
        // Reads back the object stored by setInfo under reader.info, typed as ReaderInfo.
        return store.getValue("reader.info", ReaderInfo.class);
    }

    @Override
    public void setAnnotationsGroupsInvalid(int groupsInvalid) {
        store.putValue("reader.annotationsGroupsInvalid", groupsInvalid);
    }


}
