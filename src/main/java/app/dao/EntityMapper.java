package app.dao;

import com.cyvotra.mylbw.model.Field;
import com.cyvotra.mylbw.model.IDBEnum;
import com.cyvotra.mylbw.model.Table;
import util.Joiner;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Service class to perform conversions between database representation and in-memory representation of entities.
 * {@code EntityMapper} object is created for the specific entity class.
 * Entity classes are described with the {@link Table} annotation on the class
 * and the {@link Field} annotation on getter or setter methods.
 *
 * @param <T> entity class
 * @see Table
 * @see Field
 */

public class EntityMapper<T> {

    /**
     * Shared stateless initializer; being typed on Object, one instance serves every mapper
     * through an unchecked cast.
     */
    private static final RowInitializer<Object> NO_OP_INITIALIZER = new RowInitializer<Object>() {
        @Override
        public void initialize(Object entity, ResultSet resultSet){
        }
    };

    private String tableName;
    private Constructor<T> constructor;
    private ColumnInfo[] columns;
    private ColumnInfo primaryKeyColumn;
    private Field autoIncrementColumn;
    /**
     * Built lazily by getColumnList and never reset, which is fine because columns are fixed once
     * the constructor finishes.
     */
    private String columnListCache = null;
    /**
     * Keyed by the Field annotation name, so two annotated methods with the same column name leave
     * only the last one scanned.
     */
    private final Map<String, ColumnInfo> columnsByName = new HashMap<>();

    /**
     * Never null: setInitializer swaps null for the no-op instance, so mapRow can call it without
     * a check.
     */
    private RowInitializer<T> initializer = (RowInitializer<T>) NO_OP_INITIALIZER;

    private final Class<T> entityClass;


    /**
     * Each entry lists the Java types it accepts; DOUBLE shares the REAL SQL name with FLOAT.
     */
    public enum ColumnType {
        STRING("VARCHAR", String.class),
        INTEGER("INTEGER", Integer.class, Integer.TYPE),
        SHORT("SMALLINT", Short.class, Short.TYPE),
        LONG("BIGINT", Long.class, Long.TYPE),
        FLOAT("REAL", Float.class, Float.TYPE),
        DOUBLE("REAL", Double.class, Double.TYPE),
        BOOLEAN("BOOLEAN", Boolean.class, Boolean.TYPE),
        DATE("TIMESTAMP", Date.class),
        ENUM("SMALLINT", IDBEnum.class);

        private String sqlName;
        private java.lang.Class<?>[] javaTypes;

        private ColumnType(String sqlName, Class<?>... javaTypes) {
            this.sqlName = sqlName;
            this.javaTypes = javaTypes;
        }

        /**
         * Returns the first entry in declaration order whose type is assignable from javaType, or
         * null when none matches. ENUM is matched through the IDBEnum interface, so any
         * implementing type maps to SMALLINT.
         */
        static ColumnType fromJavaType(Class<?> javaType) {
            for (ColumnType columnType : values()) {
                for (Class<?> cls : columnType.javaTypes) {
                    if (cls.isAssignableFrom(javaType)) {
                        return columnType;
                    }
                }
            }
            return null;
        }

        public String getSqlName() {
            return sqlName;
        }
    }

    /**
     * Holds one column's annotation, resolved type and accessor pair. enumValues is set only for
     * ENUM columns, and getFieldValue, getValues and getInsertValues use its non-null state to
     * mean that the column is an enum.
     */
    private static final class ColumnInfo {

        Field column;
        ColumnType type;
        Method setter;
        Method getter;
        private Map<Integer, IDBEnum> enumValues;
    }

    /**
     * Initializes new object of the {@code EntityMapper} for specified entity class.
     *
     * @param entityClass class of the entities to map
     */
    public EntityMapper(Class<T> entityClass) {
        this.entityClass = entityClass;

        // Checked reflection failures are wrapped in a RuntimeException so that constructing a
        // mapper needs no throws clause.
        try {
            scanAnnotatedMethods();
        } catch (Exception e) {
            throw new RuntimeException("fail to initialize DAO class", e);
        }
    }

    /**
     * The "is" prefix counts only with a boolean or Boolean return type, while "get" counts with
     * any non-void return type. Because && binds tighter than ||, the boolean check applies only
     * to "is".
     */
    private boolean isGetter(Method method) {
        boolean noParameters = method.getParameterTypes().length == 0;
        String methodName = method.getName();
        Class<?> returnType = method.getReturnType();
        boolean validGetter = (methodName.startsWith("get") || methodName.startsWith("is") &&
                (returnType == Boolean.TYPE || returnType == Boolean.class));
        return noParameters & returnType != Void.TYPE & validGetter;
    }

    private boolean isSetter(Method method) {
        boolean hasOneParameter = method.getParameterTypes().length == 1;
        return method.getName().startsWith("set") & hasOneParameter;
    }

    /**
     * Tries "get" + name before "is" + name. A match that fails isGetter, such as an "is" method
     * that does not return boolean, gives null.
     */
    private Method findGetter(String name) {
        Method getter;

        try {
            getter = entityClass.getMethod("get" + name);
        } catch (NoSuchMethodException e) {
            try {
                getter = entityClass.getMethod("is" + name);
            } catch (NoSuchMethodException e2) {
                getter = null;
            }
        }

        return (getter != null) && !isGetter(getter) ? null : getter;
    }

    /**
     * The setter must take exactly the getter's return type, because getMethod does not match
     * supertypes of parameters. It returns null when no such setter exists.
     */
    private Method findSetter(String name, Class<?> parameterType) {
        Method setter = null;

        try {
            setter = entityClass.getMethod("set" + name, parameterType);
        } catch (NoSuchMethodException e) {
            /* do nothing */
        }

        return (setter != null) && !isSetter(setter) ? null : setter;
    }

    /**
     * Builds a reverse lookup from database value to constant by calling the enum's static
     * values(). When two constants share a database value, the later one wins.
     */
    private void loadEnumValues(ColumnInfo column) throws IllegalAccessException,
            NoSuchMethodException, InvocationTargetException {
        column.enumValues = new HashMap<>();
        Class<?> enumType = column.getter.getReturnType();
        Method enumCaseMethod = enumType.getMethod("values");
        IDBEnum[] enumValues = (IDBEnum[]) enumCaseMethod.invoke(null);
        for (IDBEnum enumCase : enumValues) {
            column.enumValues.put(enumCase.getDbValue(), enumCase);
        }
    }

    /**
     * Needs a Table annotation (otherwise a NullPointerException, wrapped by the constructor) and
     * a public no-argument constructor.
     */
    private void scanAnnotatedMethods() throws NoSuchMethodException {
        Table entityAnnotation = entityClass.getAnnotation(Table.class);
        this.tableName = entityAnnotation.name();
        this.constructor = entityClass.getConstructor();

        // Only public methods, inherited ones included, are scanned. When both the getter and the
        // setter carry Field, both are added under the same name, and the later one replaces the
        // earlier.
        for (Method method : entityClass.getMethods()) {
            Field annotation = method.getAnnotation(Field.class);
            if (annotation != null) {
                addColumn(method);
            }
        }

        // Sorting by column name fixes the order shared by getValues, getColumnList, the
        // placeholder strings and the definitions. For example, id, name and gender come out as
        // gender, id, name. Changing this order would misalign SQL columns with their values.
        List<ColumnInfo> columnList = new ArrayList<>(columnsByName.values());
        Collections.sort(columnList, new Comparator<ColumnInfo>() {

            @Override
            public int compare(ColumnInfo columnInfo, ColumnInfo other) {
                return columnInfo.column.name().compareTo(other.column.name());
            }
        });
        this.columns = columnList.toArray(new ColumnInfo[0]);
    }

    private void addColumn(Method method) {
        Field annotation = method.getAnnotation(Field.class);

        ColumnInfo column = new ColumnInfo();
        column.column = annotation;

        // The annotated method may be either accessor, and the other one is looked up from the
        // name with its prefix removed. For example, getTitle and isTitle both strip to Title.
        String name = method.getName();
        if (isGetter(method)) {

            column.getter = method;
            column.setter = findSetter(name.substring(name.startsWith("get") ? 3 : 2),
                    column.getter.getReturnType());
        } else if (isSetter(method)) {

            column.setter = method;
            column.getter = findGetter(name.substring(3));
        }

        validateAccessors(column);

        // The SQL type comes from the getter's return type, not from the setter's parameter.
        Class<?> columnType = column.getter.getReturnType();
        ColumnType type = ColumnType.fromJavaType(columnType);
        column.type = type;

        if (type == null) {
            throw new RuntimeException("can not find appropriate database type for " + columnType.getName());
        } else if (type == ColumnType.ENUM) {
            try {
                loadEnumValues(column);
            } catch (Exception e) {
                // The cause is not chained here, so only the type name reaches the caller.
                throw new RuntimeException("fail to initialize enum type " + columnType.getName());
            }
        }


        columnsByName.put(annotation.name(), column);

        // If several columns are marked primary or autoIncrement, the last one scanned wins.
        if (annotation.primary()) {
            primaryKeyColumn = column;
        }

        if (annotation.autoIncrement()) {
            autoIncrementColumn = annotation;
        }
    }

    private void validateAccessors(ColumnInfo column) {
        Field annotation = column.column;

        Method setter = column.setter;
        if (setter == null) {
            throw new RuntimeException("can not find setter for " + annotation.name());
        }

        if (column.getter == null) {
            throw new RuntimeException("can not find getter for " + annotation.name());
        }


        // For example, a getter returning Integer with a setter taking Number passes this check,
        // but a setter taking String does not.
        Class<?> parameterType = setter.getParameterTypes()[0];
        if (!parameterType.isAssignableFrom(column.getter.getReturnType())) {
            throw new RuntimeException("can not pass value from getter to setter for " +
                    column.column.name());
        }

    }

    private String columnDefinition(ColumnInfo column) {
        Field annotation = column.column;

        StringBuilder sb = new StringBuilder(annotation.name() + " ");
        sb.append(column.type.getSqlName());

        // A primary key is always NOT NULL, even when notNull is false.
        if (annotation.notNull() || annotation.primary()) {
            sb.append(" NOT NULL");
        }

        if (annotation.primary()) {
            sb.append(" PRIMARY KEY");
        }

        if (annotation.autoIncrement()) {
            sb.append(" AUTO_INCREMENT");
        }

        return sb.toString();
    }

    private ColumnInfo columnByName(String name) {
        return columnsByName.get(name);
    }

    /**
     * Indicates whether table has column with auto increment flag.
     *
     * @return 'true' if table has column with auto-increment flag, 'false otherwise'
     */
    public boolean hasAutoIncrementColumn() {
        // Reports the auto-increment flag only on the primary key. A non-primary auto-increment
        // column is visible only through getAutoIncrementColumn.
        return primaryKeyColumn != null && primaryKeyColumn.column.autoIncrement();
    }

    /**
     * All columns are read by name, so the result set must contain every mapped column. The
     * initializer runs after the setters, which is the order RowInitializer documents.
     */
    public T mapRow(ResultSet resultSet) {
        // Tracks the column being processed so that a failure message names it. It stays null if
        // newInstance itself fails.
        String field = null;

        try {
            T entity = newInstance();

            // The primitive getters on ResultSet return 0 or false for SQL NULL, so
            // primitive-typed setters never receive null. An enum column whose database value is
            // not in the lookup reaches the setter as null.
            for (ColumnInfo column : columnsByName.values()) {
                field = column.column.name();
                Object value = readColumn(resultSet, column);
                column.setter.invoke(entity, value);
            }
            initializer.initialize(entity, resultSet);
            return entity;
        } catch (Exception ex) {
            throw new RuntimeException("Fail to set field '" +
                    field + "' for entity " + entityClass.getName(), ex);
        }
    }

    /**
     * Sets new DB row initializer. Row initializer is a class that is invoked
     * for every row returned by ResultSet and can initialize any additional
     * entity properties, which are not be set by DB query.
     *
     * @param rowInitializer new row initializer object
     */
    public void setInitializer(RowInitializer<T> rowInitializer) {
        initializer = (rowInitializer == null ? (RowInitializer<T>) NO_OP_INITIALIZER : rowInitializer);
    }

    /**
     * Sets value for specified field of specified object.
     *
     * @param fieldName    name of the field to set value for
     * @param entityObject object to set field for
     * @param value        new value to set
     */
    public void setFieldValue(String fieldName, Object entityObject, Object value) {

        // An unknown field name gives a null column, and the resulting NullPointerException is not
        // wrapped in the message below.
        ColumnInfo column = columnByName(fieldName);

        try {
            // Enum fields expect the constant here, not its database value.
            column.setter.invoke(entityObject, value);
        } catch (Exception ex) {
            throw new RuntimeException("Fail to set field '" +
                    fieldName + "' for entity " + entityClass.getName(), ex);
        }
    }

    private Object readColumn(ResultSet resultSet, ColumnInfo column) throws SQLException {
        Object columnValue;
        String columnName = column.column.name();

        switch (column.type) {
            case STRING:
                columnValue = resultSet.getString(columnName);
                break;
            case BOOLEAN:
                columnValue = resultSet.getBoolean(columnName);
                break;
            case SHORT:
                columnValue = resultSet.getShort(columnName);
                break;
            case INTEGER:
                columnValue = resultSet.getInt(columnName);
                break;
            case FLOAT:
                columnValue = resultSet.getFloat(columnName);
                break;
            case DOUBLE:
                columnValue = resultSet.getDouble(columnName);
                break;
            case LONG:
                columnValue = resultSet.getLong(columnName);
                break;
            case DATE:
                columnValue = resultSet.getTimestamp(columnName);
                break;
            case ENUM:
                int dbValue = resultSet.getInt(columnName);
                columnValue = column.enumValues.get(dbValue);
                break;
            default:
                columnValue = null;
                break;
        }

        if (column.type != ColumnType.ENUM && resultSet.wasNull()
                && !column.setter.getParameterTypes()[0].isPrimitive()) {
            columnValue = null;
        }

        return columnValue;
    }

    /**
     * Creates and returns new instance of the entity class.
     *
     * @return New instance of the entity class
     * @throws IllegalAccessException
     * @throws InstantiationException
     * @throws InvocationTargetException
     */
    public T newInstance() throws IllegalAccessException, InstantiationException, InvocationTargetException {
        return constructor.newInstance();
    }

    /**
     * Returns instance of {@link Field} annotation for auto increment column.
     * (has annotation argument "autoIncrement == true")
     *
     * @return Instance of the column annotation or null if there is no auto increment column in the table
     */
    public Field getAutoIncrementColumn() {
        return autoIncrementColumn;
    }

    public String getIndexName(String fieldName) {
        ColumnInfo columnInfo = columnsByName.get(fieldName);

        if (columnInfo != null) {
            Field columnAnnotation = columnInfo.column;
            // The name check repeats the map lookup. The resulting index name is "index_" plus the
            // column name, for example "index_login".
            if (columnAnnotation.name().equals(fieldName) && columnAnnotation.index()) {
                return "index_" + columnAnnotation.name();
            }
        }

        throw new IllegalArgumentException(
                String.format("'%1$s' isn't an indexed column of the '%2$s' table", fieldName, getTableName())
        );
    }

    /**
     * Returns value of an entity field using corresponding getter method.
     *
     * @param entityObject - object to read field value from
     * @param fieldName    name of the field to read value from
     * @return Value of the field; enum values are returned as their database values
     */
    public Object getFieldValue(T entityObject, String fieldName) {
        try {
            ColumnInfo column = columnsByName.get(fieldName);
            Object value = column.getter.invoke(entityObject);
            // Enum constants are converted to their database integers so the values can be bound
            // as SQL parameters.
            return column.enumValues != null && value != null ? ((IDBEnum) value).getDbValue() : value;

        } catch (Exception e) {
            throw new RuntimeException("fail to get field of entity " + entityObject, e);
        }
    }

    /**
     * Returns array with values of all entity fields using corresponding getter method.
     *
     * @param entityObject - object to read field value from
     * @return Array with fields values sorted in alphabetic order
     */
    public Object[] getValues(T entityObject) {
        // Values follow the sorted column order, so they line up with getColumnList,
        // getPlaceholders and getUpdateAssignments.
        Object[] values = new Object[columns.length];
        int i = 0;
        try {
            for (ColumnInfo column : columns) {
                values[i] = column.getter.invoke(entityObject);
                if (column.enumValues != null && values[i] != null) {
                    values[i] = ((IDBEnum) values[i]).getDbValue();
                }
                i++;
            }
            return values;

        } catch (Exception e) {
            throw new RuntimeException("fail to get field of entity " + entityObject, e);
        }
    }


    /**
     * Returns comma-separated list of all table columns, ex. "id,name,gender"
     *
     * @return comma-separated list of all column names
     */
    public String getColumnList() {
        if (columnListCache == null) {
            List<String> list = new ArrayList<>(columns.length);
            for (ColumnInfo column : columns) {
                list.add(column.column.name());
            }
            columnListCache = Joiner.join(",", list);
        }
        return columnListCache;
    }

    /**
     * Return value of the primary key column using corresponding getter method.
     *
     * @param entityObject entity value to retrieve primary key from
     * @return value of the primary key field
     */
    public Object getPrimaryKeyValue(T entityObject) {
        try {
            return primaryKeyColumn.getter.invoke(entityObject);
        } catch (Exception e) {
            throw new RuntimeException("fail to get field of entity " + entityObject, e);
        }
    }

    /**
     * Returns name of the primary key column for the table.
     *
     * @return Name of the primary key column or string "&lt;no pk&gt;" if table has no such column.
     */
    public String getPrimaryKeyName() {
        return primaryKeyColumn != null ? primaryKeyColumn.column.name() : "<no pk>";
    }

    /**
     * Returns list of indexed columns names
     *
     * @return List with the names of indexed columns.
     */
    public List<String> getIndexedColumns() {
        List<String> indices = new ArrayList<>();

        for (ColumnInfo column : columns) {
            if (column.column.index()) {
                indices.add(column.column.name());
            }
        }

        return Collections.unmodifiableList(indices);
    }

    /**
     * Filters table columns and return only column that are present
     * in insert query (i.e. have autoincrement = false).
     */
    public Object[] getInsertValues(T entityObject) {
        // This must skip exactly the columns that getInsertColumns and getInsertPlaceholders skip,
        // and in the same order.
        List<Object> values = new ArrayList<>();

        try {
            for (ColumnInfo column : columns) {
                if (!column.column.autoIncrement()) {
                    Object value = column.getter.invoke(entityObject);
                    if (column.enumValues != null && value != null) {
                        value = ((IDBEnum) value).getDbValue();
                    }
                    values.add(value);
                }
            }
        } catch (Exception e) {
            throw new RuntimeException("fail to get field of entity " + entityObject, e);
        }

        return values.toArray(new Object[0]);
    }


    /**
     * Returns comma-separated string with list of table columns that are present
     * in insert query (i.e. have autoincrement = false).
     */
    public String getInsertColumns() {
        String columnNames = "";
        for (ColumnInfo column : columns) {
            if (!column.column.autoIncrement()) {
                columnNames += column.column.name() + ",";
            }
        }
        // Removes the trailing comma. If every column is auto-increment, the string is empty and
        // substring throws.
        return columnNames.substring(0, columnNames.length() - 1);
    }

    /**
     * Returns comma-separated string with list question marks
     * for all table columns that are present
     * in insert query (i.e. have autoincrement = false).
     */
    public String getInsertPlaceholders() {
        String placeHolders = "";
        for (ColumnInfo column : columns) {
            if (!column.column.autoIncrement()) {
                placeHolders += "?,";
            }
        }
        return placeHolders.substring(0, placeHolders.length() - 1);
    }

    /**
     * Returns comma-separated string with list question marks for all table columns.
     *
     * @return comma-separated string with list question marks
     */
    public String getPlaceholders() {
        String placeHolders = "";
        for (ColumnInfo column : columns) {
            placeHolders += "?,";
        }
        // Throws if the entity has no mapped columns, and the same applies to the other string
        // builders below.
        return placeHolders.substring(0, placeHolders.length() - 1);
    }

    /**
     * Constructs statement to use in update query, for example:
     * <p/>
     * "id=?,name=?,gender=?"
     *
     * @return Formatted set of fields assignments
     */
    public String getUpdateAssignments() {

        String assignments = "";
        for (ColumnInfo column : columns) {
            assignments += column.column.name() + "=?,";
        }
        return assignments.substring(0, assignments.length() - 1);
    }

    /**
     * Returns name of the table used in entity-table mapping
     *
     * @return Name of the table used in entity-table mapping
     */
    public String getTableName() {
        return tableName;
    }

    /**
     * Constructs list of table columns for "create table" SQL statement, for example:
     * <p/>
     * "id INTEGER NOT NULL PRIMARY KEY AUTO_INCREMENT, name VARCHAR NOT NULL, gender INTEGER", etc.
     */
    public String getColumnDefinitions() {
        String result = "";
        for (ColumnInfo column : columns) {
            result += columnDefinition(column) + ", ";
        }
        // Removes the trailing ", " separator, which is two characters long.
        return result.substring(0, result.length() - 2);
    }

    public String getQualifiedColumns() {
        String result = "";
        for (ColumnInfo column : columns) {
            result += tableName + "." + column.column.name() + ",";
        }
        return result.substring(0, result.length() - 1);
    }
}
