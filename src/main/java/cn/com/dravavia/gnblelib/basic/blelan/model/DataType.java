package cn.com.dravavia.gnblelib.basic.blelan.model;

public class DataType {
    private String type;

    public String getType() { return type; }

    public void setType(String type) { this.type = type; }
}
