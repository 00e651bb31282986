/*
 * Describes one model property: its identifier, model code, access mode and data type. It maps
 * these to the binary-digit strings used when building a PDU: getCmd gives the command bits and
 * getEType the six type bits, while getDType turns type bits back into a type name.
 */
package cn.com.dravavia.gnblelib.basic.blelan.model;

public class TslCache {
    private String accessMode;
    private String identifier;
    private String modelCode;
    private DataType mDataType;
    private String mEChildType;

    public String getCmd() {
        // The match is case-insensitive; any mode other than w, r or ret, including the "rw" set
        // by PublicModelCache, yields "11".
        switch (accessMode.toLowerCase()) {
            case "w":
                return "01";
            case "r":
                return "10";
            case "ret":
                return "00";
            default:
                return "11";
        }
    }
    public TslCache() {
    }
    public String getAccessMode() {
        return accessMode;
    }
    public void setAccessMode(String accessMode) {
        this.accessMode = accessMode;
    }
    public String getIdentifier() {
        return identifier;
    }
    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }
    public String getModelCode() {
        return modelCode;
    }
    public void setModelCode(String modelCode) {
        this.modelCode = modelCode;
    }
    public String getDataType() {
        // Returns the DataType's name lowercased, so "Bool" and "bool" read the same.
        return mDataType.getType().toLowerCase();
    }
    public String getmEChildType() {
        return mEChildType;
    }
    /**
     * Returns this so the call can be chained right after construction, as PublicModelCache does.
     */
    public TslCache setmEChildType(String mEChildType) {
        this.mEChildType = mEChildType;
        return this;
    }
    public static String getEType(String type) {
        switch (type.toLowerCase()) {
            case "int":
                return "000001";
            case "float":
                return "000010";
            case "double":
                return "000011";
            case "enum":
                return "000100";
            case "bool":
                return "000101";
            case "text":
                return "000110";
            case "date":
                return "000111";
            case "struct":
                return "001000";
            case "array":
                return "001001";
            // hex and byte share one code, so getDType maps that code back to "byte"; an unknown
            // name falls back to int's code.
            case "hex":
            case "byte":
                return "001010";
            default:
                return "000001";
        }
    }
    //ecode 数据类型编码转模型数据类型
    public static String getDType(String type) {
        // An exact, case-sensitive match on six binary digits; any other string reads as int.
        switch (type) {
            case "000001":
                return "int";
            case "000010":
                return "float";
            case "000011":
                return "double";
            case "000100":
                return "enum";
            case "000101":
                return "bool";
            case "000110":
                return "text";
            case "000111":
                return "date";
            case "001000":
                return "struct";
            case "001001":
                return "array";
            case "001010":
                return "byte";
            default:
                return "int";
        }
    }
    public void setDataType(DataType dataType) {
        this.mDataType = dataType;
    }
}
