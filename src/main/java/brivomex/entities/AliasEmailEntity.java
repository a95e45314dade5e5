package brivomex.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An email address of a client, under an optional alias (a person's name, say), offered when
 * documents are sent.
 */
@DatabaseTable(tableName = "alias_email")
public class AliasEmailEntity {

    public final static String ID = "id";
    public final static String CLIENT_ID = "client_id";
    public final static String ALIAS = "alias";
    public final static String EMAIL = "email";

    @DatabaseField(generatedId = true, columnName = ID)
    protected int id;

    @DatabaseField(columnName = CLIENT_ID, canBeNull = false)
    protected int clientId;

    @DatabaseField(columnName = ALIAS)
    protected String alias;

    @DatabaseField(columnName = EMAIL, canBeNull = false)
    protected String email;

    /**
     * ORMLite builds entities from query results through this no-argument constructor.
     */
    public AliasEmailEntity() {
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setClientId(int clientId) {
        this.clientId = clientId;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
