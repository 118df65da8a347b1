package com.gv.sdk;

import java.io.Serializable;
import java.util.List;

/**
 * Carries the product list (a list of maps with pay_type and product_id) through a Bundle.
 * getList returns a raw List so callers can read it as the map type they expect.
 */
public class SerializableList implements Serializable {

    private static final long serialVersionUID = 1L;

    private List list;

    public List getList() {
        return list;
    }

    public void setList(List list) {
        this.list = list;
    }

    @Override
    public String toString() {
        return "SerializableList" + list;
    }
}
