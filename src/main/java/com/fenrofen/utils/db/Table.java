package com.fenrofen.utils.db;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Field;

/**
 * To quickly create your table model, your class should
 * extend Table, #declare column fields, <br>
 * #declare String _tablename, <br>
 * #declare all required constraints, <br>
 * {@code public static final String _tablename = "mytablename";<br> 
 *       // Internal unique id 
 *       public static final Column _ID = 
 *       new Column("_id", ColumnType.INTEGER, ColumnConstraint.PK_ASC);<br>
 *       public static final PrimaryKey pk  = new PrimaryKey(_ID);<br>
 *       // Mandatory id from server
 *       public static final Column some_id = 
 *       new Column("some_id", ColumnType.INTEGER, ColumnConstraint.NOTNULL);<br>
 *       public static final Unique uq = new Unique(some_id);<br>
 *       // Some other field
 *       public static final Column some_field = 
 *       new Column("some_field", ColumnType.TEXT, ColumnConstraint.NOTNULL);<br>
 *       public static final ForeignKey fk = 
 *       new ForeignKey(some_field).REFERENCES("othertable", othertable.some_field);}<br>
 * #extend the table name with .
 *  {@code mytablename.} at each field use with joins or other table <br>
 *  commands to avoid column name conflicts<br>
 *  type: 
 *  {@code mytablename._ID, mytablename.other_fields} etc
 * </p>
 *             
 * <p>Exceptions will be thrown if errors exist during creation or operation
 * of your table.
 * Make sure to correctly declare each field and if
 * using constraints, make sure it is used correctly.
 * Incorrect field declaration can lead to reflections errors, but
 * incorrectly using a constraint might fail at a later stage (
 * at the SQL level). 
 */
public class Table {

    /**
     * A public no-argument constructor is required, because TableManager.createTables builds each
     * table with newInstance() before asking for its schema.
     */
    public Table() {
    }
    
    private static final String TABLE_NAME = "_tablename";
    public static final String POSITION = "position";
    
    /**
     * Implements and returns the {@code schema()} method
     */
    @Override
    public final String toString() {
        // Because this returns the CREATE TABLE statement, concatenating a Table instance into a
        // string yields SQL, not an object description.
        return schema();
    }

    public final String schema() {
        return schema(getClass());
    }

    /**
     * Retrieves the table name declared in the {@code _tablename} field of the table class.
     * @return  the table name, or null if clz is null
     * @throws SQLiteSchemaException if the table name cannot be read
     */
    public static String tableName(Class<? extends Table> clz) throws SQLiteSchemaException{
        String s = null;
        if (clz != null) {
            try {
                // getField finds only public fields, including inherited ones, so _tablename must
                // be declared public static. Any reflection failure, including a missing field, is
                // reported as SQLiteSchemaException.
                Field f = clz.getField(TABLE_NAME);
                f.setAccessible(true);
                s = (String) f.get(null);
            }
            catch (Exception e) {
                throw new SQLiteSchemaException("Could not read table name: "+clz.getSimpleName(), e);
            } 
        }
        return s;
    }

    /**
     * Constructs the table schema from all the fields declared
     * as SchemaObjects
     * @throws SQLiteSchemaException 
     */
    public static String schema(Class<? extends Table> clz) throws SQLiteSchemaException {
        try {
            StringBuilder sb = new StringBuilder();
            String tableName = "";
            boolean firstField = true;
            for (Field f : clz.getDeclaredFields()) {
                f.setAccessible(true);
                // The table name field is matched by name and kept out of the column list. If the
                // class declares no such field, the statement is built with no table name.
                if (f.getName().equals(TABLE_NAME)) {
                    tableName = (String) f.get(null);
                    continue;
                }
                // Only static fields are read here, since each value comes from f.get(null).
                // Fields inherited from a superclass are not included. Columns and key constraints
                // are emitted in the order reflection returns the declared fields, and Java does
                // not guarantee that this matches source order.
                if (SchemaObject.class.isAssignableFrom(f.getType())) {
                    if (firstField)
                        firstField = false;
                    else
                        sb.append(", ");
                    sb.append(((SchemaObject) f.get(null)).schema());
                }
            }
            // Example: a table "user" with _ID and some_id gives "CREATE TABLE user (_id INTEGER
            // PRIMARY KEY ASC, some_id INTEGER NOT NULL)".
            return "CREATE TABLE " + tableName + " (" + sb + ")";
        }
        catch (Exception e) {
            throw new SQLiteSchemaException("Exception during table schema creation", e);
        }
    }

    
    /**
     * These overloads look a column up by its declared field name and behave like the String
     * versions below.
     */
    public static Integer getIntWithNull(Cursor cur, Column col) {
        return getIntWithNull(cur, col.fieldName);
    }
    
    public static Long getLongWithNull(Cursor cur, Column col) {
        return getLongWithNull(cur, col.fieldName);
    }
    
    public static String getStringWithNull(Cursor cur, Column col) {
        return getStringWithNull(cur, col.fieldName);
    }
    
    public static boolean isNull(Cursor cur, Column col) {
        return isNull(cur, col.fieldName);
    }
    
    public static boolean isNull(Cursor cur, String col) {
        return cur.isNull(cur.getColumnIndex(col));
    }
    
    /**
     * Checking isNull first returns null for SQL NULL, instead of whatever getInt yields for it.
     * The cursor must already be positioned on a row.
     */
    public static Integer getIntWithNull(Cursor cur, String colName) {
        int colIndex = cur.getColumnIndex(colName);
        return cur.isNull(colIndex) ? null : cur.getInt(colIndex);
    }
    
    public static Long getLongWithNull(Cursor cur, String colName) {
        int colIndex = cur.getColumnIndex(colName);
        return cur.isNull(colIndex) ? null : cur.getLong(colIndex);
    }
    
    public static String getStringWithNull(Cursor cur, String colName) {
        int colIndex = cur.getColumnIndex(colName);
        return cur.isNull(colIndex) ? null : cur.getString(colIndex);
    }

    public static class SQLiteSchemaException extends SQLiteException {

        private static final long serialVersionUID = -910425831616852816L;

        /**
         * The message goes to the superclass, and the cause is attached afterwards with initCause,
         * which can be set only once per exception.
         */
        public SQLiteSchemaException(String errorMsg, Throwable cause) {
            super(errorMsg);
            initCause(cause);
        }

        public SQLiteSchemaException(String errorMsg) {
            super(errorMsg);
        }

        public SQLiteSchemaException(Throwable cause) {
            initCause(cause);
        }

        public SQLiteSchemaException() {
            super();
        }

    }
    
    /**
     * Table.schema() collects every static field of this type, and each subclass supplies its own
     * fragment of the CREATE TABLE body.
     */
    static abstract class SchemaObject {
        public abstract String schema();
    }
    
    /**
     * Silences the lint warning for toUpperCase() being called without an explicit Locale in the
     * String constructor.
     */
    @SuppressLint("DefaultLocale")
    public static final class Column extends SchemaObject {
        public final String fieldName;
        public final ColumnType type;
        private final String constraints;
        private String defaultValue;
        public final boolean NOTNULL;
        /**
         * <p>Constructs a column with supplied parameters.
         * No checks are performed on your values, so be
         * careful in what you enter here.
         * The column will be automatically constrained as NOTNULL
         * if the NOT NULL substring is found in the constraints.
         * To be sure that ConstraintType is parsed correctly, 
         * use the array constructor.
         * 
         * <p>schema() return; fieldName, type, constraints [defaultValue embedded]<p>
         * 
         * @throws NullPointerException if any of the parameters are null
         * 
         * @see ColumnType
         * @see ColumnConstraint
         */
        public Column(String fieldName, ColumnType type, String constraints) {
            if (fieldName == null || type == null || constraints == null)
                throw new NullPointerException();
            this.fieldName = fieldName;
            this.type = type;
            // A leading space is added so schema() can append the constraints straight after the
            // type.
            this.constraints = " " + constraints;
            this.defaultValue = "";
            // NOT NULL is detected by upper-casing the constraints and searching for the substring
            // "NOT NULL". So "not null" matches, but "NOT  NULL" with two spaces does not.
            this.NOTNULL = constraints.toUpperCase().contains(ColumnConstraint.NOTNULL.schema);
        }
        
        /**
         * <p>Constructs a column with supplied parameters.
         * Expressed in this form, it is slightly safer
         * in case of NOT NULL parsing.
         * 
         * <p>schema() returns: fieldName, type, constraints [defaultValue embedded]<p>
         * 
         * @throws NullPointerException if any of the parameters are null
         * @see ColumnType
         */
        public Column(String fieldName, ColumnType type, ColumnConstraint... constraints) {
            if (fieldName == null || type == null || constraints == null)
                throw new NullPointerException();
            // Each constraint gets a leading space, and with none the column has no constraint
            // text at all. Here NOTNULL is set only by the NOTNULL constant, not by parsing text.
            boolean not_null = false;
            if (constraints.length > 0) {
                StringBuilder sb = new StringBuilder();
                for (ColumnConstraint constr : constraints) {
                    sb.append(" ").append(constr.schema());
                    if (constr == ColumnConstraint.NOTNULL)
                        not_null = true;
                }
                this.constraints = sb.toString();
            } else {
                this.constraints = "";
            }
            this.fieldName = fieldName;
            this.type = type;
            this.defaultValue = "";
            this.NOTNULL = not_null;
        }
        
        /**
         * Replaces any earlier default and returns this so it can be chained in a static field
         * initializer. Example: INTEGER with 0 gives " DEFAULT 0", and TEXT with "abc" gives "
         * DEFAULT 'abc'".
         */
        public Column DEFAULT(Object value) throws SQLiteSchemaException {
            StringBuilder sb = new StringBuilder(" DEFAULT ");
            switch(type) {
            case INTEGER:
                if ((value instanceof Integer) || (value instanceof Byte)
                        || (value instanceof Short) || (value instanceof Long)
                        || ((value instanceof CharSequence)
                                && value.toString().matches("^-?\\d*$"))) {
                    sb.append(value);
                }
                else
                    throw new SQLiteSchemaException("Column "+fieldName+" declared as "+
                            type+" cannot have default value "+value);
                break;
            case REAL:
                if ((value instanceof Double) || (value instanceof Float)
                        || ((value instanceof CharSequence)
                                && value.toString().matches("-?\\d+(\\.\\d+)?"))) {
                    sb.append(value);
                }
                else
                    throw new SQLiteSchemaException("Column "+fieldName+" declared as "+
                            type+" cannot have default value "+value);
                break;
            case TEXT:
                if (value instanceof CharSequence) {
                    // TEXT values are wrapped in single quotes exactly as given.
                    sb.append('\'').append(value).append('\'');
                }
                else
                    throw new SQLiteSchemaException("Column "+fieldName+" declared as "+
                            type+" cannot have default value "+value);
                break;
            case BLOB:
                // BLOB values are appended with no type check, using the value's toString().
                sb.append(value);
                break;
            }
            defaultValue = sb.toString();
            return this;
        }
        
        /**
         * Retrieves the field as a short alias.
         * This looks like: fieldname AS alias
         */
        public String AS(String alias) {
            return fieldName + " AS " + alias;
        }
        
        @Override
        public String schema() {
            // Example: Column("some_id", INTEGER, NOTNULL).DEFAULT(0) gives "some_id INTEGER NOT
            // NULL DEFAULT 0".
            return fieldName + " " + type + constraints + defaultValue; 
        }
        
        @Override
        public String toString() {
            // Returns the bare name so a Column can be concatenated directly into SQL text.
            return fieldName;
        }
        
        /**
         * Retrieves the qualified name of the field,
         * table_name.field_name. <br>
         * Use this in joins to avoid ambiguity if
         * foreign columns have the same name (like some_id)
         * This checks for the Table name of the supplied class
         * that must contain this column. To avoid possibly false
         * matches and extensive reflections exceptions, use directly
         * qName(String) and specify the table.
         * @throws SQLiteSchemaException 
         * @see Column#qName(String)
         */
        @Deprecated
        public String qName(Class<? extends Table> declaringTable) throws SQLiteSchemaException {
            try {
                // Matching is by column name only, so any column with the same name in the given
                // class also counts. The IllegalArgumentException thrown below is caught here too
                // and rethrown as SQLiteSchemaException.
                Field[] fields = declaringTable.getFields();
                for (Field field : fields) {
                    if (Column.class.isAssignableFrom(field.getType()) &&
                            ((Column)field.get(null)).fieldName.equals(fieldName)) {
                        return qName(tableName(declaringTable));
                    }
                }
                throw new IllegalArgumentException("Column not declared in specified table!");
            } catch (Exception e) {
                throw new SQLiteSchemaException("Could not find declaring table", e);
            }
        }
        
        /**
         * Retrieves the qualified name of the field,
         * table_name.field_name
         * @see {@link Column#qNameAs(String, String)}
         */
        public String qName(String table) {
            return table + "." + fieldName;
        }
        
        /**
         * Retrieves the qualified name of the field,
         * table_name.field_name.
         * This checks for the Table name of the supplied class
         * that must contain this column. To avoid possibly false
         * matches and extensive reflections exceptions, use directly
         * qName(String) and specify the table.
         * @throws SQLiteSchemaException 
         * @see Column#qNameAs(String, String)
         */
        @Deprecated
        public String qNameAs(Class<? extends Table> declaringTable, String alias) {
            // Any SQLiteSchemaException from qName(Class) propagates unchecked to the caller.
            return qName(declaringTable) + " AS " + alias;
        }
        
        /**
         * Retrieves the qualified name of the field,
         * table_name.field_name
         * @see {@link Column#qNameAs(String, String)}
         */
        public String qNameAs(String table, String alias) {
            return table + "." + fieldName + " AS " + alias;
        }
    }
    
    public static final class ForeignKey extends SchemaObject {
        private final String[] fields;
        private final String[] referencedFields;
        private String referencedTable;
        private boolean valid;

        /**
         * Referenced fields are sized to match this key's fields, so REFERENCES must be given
         * exactly as many columns. Until REFERENCES is called the key stays invalid, and schema()
         * throws.
         */
        public ForeignKey(Column... fields) {
            this.fields = new String[fields.length];
            this.referencedFields = new String[fields.length];
            for (short i = 0; i < fields.length; i++) {
                this.fields[i] = fields[i].fieldName;
            }
            this.valid = false;
        }

        /**
         * Builds a foreign key with directly set referenced fields and table.<br>
         * fields and referencedFields should have the same length and the
         * {@code REFERENCES()} method should not be used!<br>
         * It is safer to reference the fields by using the {@code REFERENCES} method.
         * 
         * @throws IllegalArgumentException
         *             if {@code fields.length != referencedFields.length}
         * @throws NullPointerException
         *             if {@code referencedTable == null}
         * @see {@link #REFERENCES(String, Column...)}
         */
        public ForeignKey(Column[] fields, String referencedTable, Column... referencedFields) {
            if (fields.length != referencedFields.length)
                throw new IllegalArgumentException(
                        "Fields and referenced fields arrays must have the same length");
            if (referencedTable == null)
                throw new NullPointerException("Referenced table is null");
            this.fields = new String[fields.length];
            this.referencedTable = referencedTable;
            this.referencedFields = new String[referencedFields.length];
            for (short i = 0; i < fields.length; i++) {
                this.fields[i] = fields[i].fieldName;
                this.referencedFields[i] = referencedFields[i].fieldName;
            }
            // The key is already complete, so a later REFERENCES call throws
            // IllegalStateException.
            this.valid = true;
        }

        /**
         * @throws IllegalArgumentException
         *             if the fields arrays' length doesn't match
         *             that of the referencedFields
         * @throws NullPointerException
         *             if tableName is null
         * @throws IllegalStateException if the referenced table and fields are already set
         */
        public ForeignKey REFERENCES(String tableName, Column... fields) {
            // REFERENCES can be applied only once per key.
            if (valid) {
                throw new IllegalStateException("Foreign key already has referenced table and fields");
            }
            if (fields.length != referencedFields.length)
                throw new IllegalArgumentException(
                        "Fields and referenced fields arrays must have the same length");
            if (tableName == null)
                throw new NullPointerException("Referenced table must not be null");
            referencedTable = tableName;
            for (short i = 0; i < fields.length; i++) {
                referencedFields[i] = fields[i].fieldName;
            }
            valid = true;
            return this;
        }

        /**
         * @throws IllegalStateException if foreign key is invalid
         */
        @Override
        public String schema() {
            if (!valid)
                throw new IllegalStateException("Incomplete definition of foreign key");
            StringBuilder sb = new StringBuilder();
            StringBuilder rsb = new StringBuilder();
            boolean firstField = true;
            for (short i = 0; i < fields.length; i++) {
                if (firstField)
                    firstField = false;
                else {
                    sb.append(", ");
                    rsb.append(", ");
                }
                sb.append(fields[i]);
                rsb.append(referencedFields[i]);
            }
                // Example: ForeignKey(a, b).REFERENCES("other", x, y) gives "FOREIGN KEY(a, b)
                // REFERENCES other(x, y)".
                return "FOREIGN KEY(" + sb + ") REFERENCES " + referencedTable + "(" + rsb + ")";
        }

    }
    
    public static final class PrimaryKey extends AbstractUnique<PrimaryKey> {
        private static final String KEY_TYPE = "PRIMARY KEY";
        /**
         * This constructor is package-private, so outside code sets a policy through ONCONFLICT
         * instead.
         */
        PrimaryKey(ConflictPolicy policy, Column ...fields) {
            super(KEY_TYPE, policy, fields);
        }
        public PrimaryKey(Column ...fields) {
            super(KEY_TYPE, null, fields);
        }
    }
    
    public static final class Unique extends AbstractUnique<Unique> {
        private static final String KEY_TYPE = "UNIQUE";
        public Unique(ConflictPolicy policy, Column ...fields) {
            super(KEY_TYPE, policy, fields);
        }
        public Unique(Column ...fields) {
            super(KEY_TYPE, null, fields);
        }
    }
    
    /**
     * T is the concrete subclass, so ONCONFLICT returns PrimaryKey or Unique and can be chained in
     * a field initializer. The unchecked cast holds because each subclass passes itself as T.
     */
    private static abstract class AbstractUnique<T> extends SchemaObject {
        private final Column[] fields;
        private final String keyType;
        private ConflictPolicy policy;
        
        AbstractUnique(String keyType, ConflictPolicy policy, Column ...fields) {
            if (keyType == null)
                throw new NullPointerException();
            // At least one column is required, for Unique as well as for PrimaryKey.
            if (fields.length < 1)
                throw new IllegalArgumentException("A Primary Key must reference at least one field");
            this.fields = fields;
            this.policy = policy;
            this.keyType = keyType;
        }
        
        @SuppressWarnings("unchecked")
        public final T ONCONFLICT(ConflictPolicy policy) {
            if (policy == null)
                throw new NullPointerException();
            this.policy = policy;
            return (T)this;
        }
        
        @Override
        public final String schema() {
            StringBuilder sb = new StringBuilder();
            boolean firstField = true;
            for (Column field : fields) {
                if (firstField)
                    firstField = false;
                else {
                    sb.append(", ");
                }
                sb.append(field.fieldName);
            }
            String schema = keyType + "(" + sb + ")";
            // With no policy, no ON CONFLICT clause is emitted. Example:
            // Unique(some_id).ONCONFLICT(REPLACE) gives "UNIQUE(some_id) ON CONFLICT REPLACE".
            if (policy != null)
            	schema += " ON CONFLICT " + policy.name(); 
            return schema;
        }
    }
    
    /**
     * Constant names are written into SQL as the column type through the enum's default toString.
     */
    public static enum ColumnType {
        INTEGER, TEXT, REAL, BLOB
    }
    
    public static enum ColumnConstraint {
        PK_ASC("PRIMARY KEY ASC"),
        PK_DESC("PRIMARY KEY DESC"),
        NOTNULL("NOT NULL"),
        UNIQUE("UNIQUE"),
        ;
        
        /**
         * These strings are written into SQL verbatim. NOTNULL's text is also what the String
         * Column constructor searches for.
         */
        final String schema;
        private ColumnConstraint(String schema) {
            this.schema = schema;
        }
        
        public final String schema() {
            return this.schema;
        }
    }
    
    /**
     * name() is emitted after ON CONFLICT, so constants must keep SQLite's keyword spelling.
     */
    public static enum ConflictPolicy {
        ROLLBACK, ABORT, FAIL, IGNORE, REPLACE
    }
    
    /**
     * Runtime retention is required because TableManager.getValuesFromJson reads these annotations
     * through reflection.
     */
    @Retention(RetentionPolicy.RUNTIME)
    public static @interface ForeignField {
    }
    
    @Retention(RetentionPolicy.RUNTIME)
    public static @interface NotNull {    
    }
    
    @Retention(RetentionPolicy.RUNTIME)
    public static @interface IgnoreField {
    }
}
