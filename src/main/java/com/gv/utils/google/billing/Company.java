package com.gv.utils.google.billing;

import java.util.List;

/**
 * A stored Google receipt awaiting the server's confirmation: id is the order id (developer
 * payload), developers holds the receipt itself. Saved through DBManager (table Company).
 */
public class Company {

    private String id;
    private List<Developer> developers;

    public Company() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List getDevelopers() {
        return developers;
    }

    public void setDevelopers(List developers) {
        this.developers = developers;
    }

    @Override
    public String toString() {
        return "Company [id=" + id + ", developers=" + developers + "]";
    }
}
