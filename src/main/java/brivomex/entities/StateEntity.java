package brivomex.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A place: city, county, state and country. Clients and the company point at a row of this table
 * for their location.
 */
@DatabaseTable(tableName = "states")
public class StateEntity {

    public final static String ID = "id";
    public final static String STATE = "state";
    public final static String COUNTY = "county";
    public final static String CITY = "city";
    public final static String COUNTRY = "country";

    @DatabaseField(generatedId = true, columnName = ID)
    protected int id;

    @DatabaseField(columnName = STATE)
    protected String state;

    @DatabaseField(columnName = COUNTY)
    protected String county;

    @DatabaseField(columnName = CITY)
    protected String city;

    @DatabaseField(columnName = COUNTRY)
    protected String country;

    /**
     * ORMLite builds entities from query results through this no-argument constructor.
     */
    public StateEntity() {
    }

    /**
     * The copy keeps the source's id, so it still refers to the same row.
     */
    public StateEntity(StateEntity stateEntity) {
        this.id = stateEntity.id;
        this.state = stateEntity.state;
        this.county = stateEntity.county;
        this.city = stateEntity.city;
        this.country = stateEntity.country;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
