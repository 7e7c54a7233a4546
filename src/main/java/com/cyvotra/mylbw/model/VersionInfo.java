/*
 * Maps one version_info row, keyed by version id, holding a first page number, an author flag and
 * two arrays: link infos and table-of-contents elements. The arrays are persisted as JSON strings
 * in their own columns and rebuilt lazily. While a cached array is null, its getter parses the
 * stored string through JsonConverter and keeps the result. The array setters and the JSON setters
 * act independently, so neither one updates the other.
 */
package com.cyvotra.mylbw.model;

import com.cyvotra.mylbw.model.docinfo.JsonTOCElement;
import com.cyvotra.mylbw.model.docinfo.LinkInfo;

import app.reader.JsonConverter;

import com.google.gson.annotations.Expose;

/**
 * Description of DB structure for version_info table.
 */
@Table(name = "version_info")
public class VersionInfo {

    public static final String VERSION_ID = "version_id";
    public static final String AUTOR_EXISTS = "author_exists";
    public static final String FIRST_PAGE = "first_page";
    public static final String LINK_INFO_LIST_JSON = "link_info_list_json";
    public static final String TOC_ELEMENTS_JSON = "TOC_ELEMENTS_JSON";

    @Expose
    private long versionId;
    @Expose
    private boolean authorExists;
    @Expose
    private int firstPage;
    @Expose
    private LinkInfo[] linkInfoList;
    /**
     * JSON text of linkInfoList as stored in its column; unlike the parsed array, it is not
     * exposed to Gson.
     */
    private String linkInfoListJson;
    @Expose
    private JsonTOCElement[] tocElements;
    private String tocElementsJson;

    @Field(name = FIRST_PAGE)
    public int getFirstPage() {
        return firstPage;
    }

    public LinkInfo[] getLinkInfoList() {
        // Parses only while the cached array is null; after that, a new value passed to
        // setLinkInfoListJson is not seen here until setLinkInfoList(null) clears the cache.
        if (linkInfoList == null) {
            linkInfoList = JsonConverter.fromJson(getLinkInfoListJson(), LinkInfo[].class);
        }
        return linkInfoList;
    }

    @Field(name = LINK_INFO_LIST_JSON)
    public String getLinkInfoListJson() {
        return linkInfoListJson;
    }

    public JsonTOCElement[] getTocElements() {
        // Same lazy parse-and-cache scheme as getLinkInfoList, reading from the TOC JSON column.
        if (tocElements == null) {
            tocElements = JsonConverter.fromJson(getTocElementsJson(), JsonTOCElement[].class);
        }
        return tocElements;
    }

    @Field(name = TOC_ELEMENTS_JSON)
    public String getTocElementsJson() {
        return tocElementsJson;
    }

    @Field(name = VERSION_ID, primary = true)
    public long getVersionId() {
        return versionId;
    }

    @Field(name = AUTOR_EXISTS)
    public boolean isAuthorExists() {
        return authorExists;
    }

    public void setAuthorExists(boolean authorExists) {
        this.authorExists = authorExists;
    }

    public void setFirstPage(int firstPage) {
        this.firstPage = firstPage;
    }

    public void setLinkInfoList(LinkInfo[] linkInfoList) {
        this.linkInfoList = linkInfoList;
    }

    public void setLinkInfoListJson(String linkInfoListJson) {
        this.linkInfoListJson = linkInfoListJson;
    }

    public void setTocElements(JsonTOCElement[] tocElements) {
        this.tocElements = tocElements;
    }

    public void setTocElementsJson(String tocElementsJson) {
        this.tocElementsJson = tocElementsJson;
    }

    public void setVersionId(long versionId) {
        this.versionId = versionId;
    }
}
