package com.gv.utils.google.billing;

/**
 * One Google receipt: id = order id (developer payload), name = the purchase's original JSON,
 * age = its signature.
 */
public class Developer {

    private String id;
    private String name;
    private String age;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    @Override
    public String toString() {
        return "Developer [id=" + id + ", name=" + name + ", age=" + age + "]";
    }
}
