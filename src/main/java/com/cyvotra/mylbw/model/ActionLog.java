package com.cyvotra.mylbw.model;

import java.util.Date;

import com.google.gson.annotations.Expose;

/**
 * This model object  describes the user action event in the library application.
 * It includes next data: action id, action type, action time stamp,
 * additional parameters, represented as strings.
 */
@Table(name = "action_log")
@SuppressWarnings({"unused", "WeakerAccess"})
public class ActionLog {
    // This string constant is separate from ActionType.OPEN_DOCUMENT and is not tied to its
    // database value.
    public static final String OPEN_DOCUMENT = "open_document";

    public static final String ID = "id";
    public static final String TIME_STAMP = "time_stamp";

    public static final String PARAM1 = "param1";
    public static final String PARAM2 = "param2";
    public static final String PARAM3 = "param3";
    public static final String PARAM4 = "param4";
    public static final String PARAM5 = "param5";
    public static final String PARAM6 = "param6";

    public static final String ACTION = "action";

    /**
     * Action type
     */
    public enum ActionType implements IDBEnum {
            /**
             * Ordinary document open.
             */
            OPEN_DOCUMENT(1),
            /**
             * Trial document open.
             */
            OPEN_TRIAL_DOCUMENT(2),
            /**
             * Ordinary page open.
             */
            OPEN_PAGE(3),
            /**
             * Trial page open.
             */
            OPEN_TRIAL_PAGE(4),
            /**
             * Going to a URL.
             */
            GO_TO_URL(5);


        private final int dbValue;

        ActionType(int dbValue) {
            this.dbValue = dbValue;
        }

        @Override
        public int getDbValue() {
            return dbValue;
        }

    }

    /**
     * Action identifier. Uses for database operations.
     */
    private long id;

    /**
     * The time of action.
     */
    @Expose
    private Date time;
    /**
     * The numeric code of action. Uses for database operations.
     */
    @Expose
    private int type;
    /**
     * The action type
     */
    private ActionType typeEnum;

    /**
     * The first additional action parameter
     */
    @Expose
    private String param1;
    /**
     * The second additional action parameter
     */
    @Expose
    private String param2;
    /**
     * The third additional action parameter
     */
    @Expose
    private String param3;
    /**
     * The fourth additional action parameter
     */
    @Expose
    private String param4;
    /**
     * The fifth additional action parameter
     */
    @Expose
    private String param5;
    /**
     * The sixth additional action parameter
     */
    @Expose
    private String param6;

    // The column is auto-increment, so a new row's id comes from the database.
    @Field(name = ID, primary = true, autoIncrement = true)
    public long getId() {
        return id;
    }

    public String getParam1() {
        return param1;
    }

    public String getParam2() {
        return param2;
    }

    public String getParam3() {
        return param3;
    }

    public String getParam4() {
        return param4;
    }

    public String getParam5() {
        return param5;
    }

    public String getParam6() {
        return param6;
    }

    public Date getTime() {
        return time;
    }

    public ActionType getType() {
        return typeEnum;
    }


    public void setId(long id) {
        this.id = id;
    }

    @Field(name = PARAM1)
    public void setParam1(String param1) {
        this.param1 = param1;
    }

    @Field(name = PARAM2)
    public void setParam2(String param2) {
        this.param2 = param2;
    }

    @Field(name = PARAM3)
    public void setParam3(String param3) {
        this.param3 = param3;
    }

    @Field(name = PARAM4)
    public void setParam4(String param4) {
        this.param4 = param4;
    }

    @Field(name = PARAM5)
    public void setParam5(String param5) {
        this.param5 = param5;
    }

    @Field(name = PARAM6)
    public void setParam6(String param6) {
        this.param6 = param6;
    }

    @Field(name = TIME_STAMP)
    public void setTime(Date time) {
        this.time = time;
    }

    // Sets both the enum and its numeric code, so the two never disagree; a null type throws
    // NullPointerException.
    @Field(name = ACTION)
    public void setType(ActionType type) {
        this.typeEnum = type;
        this.type = type.getDbValue();
    }
}
