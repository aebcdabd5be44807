package com.valberex.bluetooth.library;

public interface CMBTProperty {

    /**
     * Returned by getAccessType; decides whether a property may be read, written, or both.
     */
    public enum CMAccessType {
        CMAccessTypeUnknown,    /*!< Access type is unknown. */
        CMAccessTypeReadOnly,   /*!< The property is read only */
        CMAccessTypeReadWrite,  /*!< The property is read and write */
        CMAccessTypeWriteOnly   /*!< The property is write only */
    }

    /**
     * Each constant names the typed getter to use for editing: Double for getDoubleValue, Long for
     * getLongValue, String for getStringValue.
     */
    public enum ValueType {
        Double,    /*!< Value type is double */
        String,    /*!< Value type is string. */
        Long     /*!< Value type is Long */
    }
    /**
     * @return Default return double value
     */
    @Deprecated
    double getValue();
    /**
     * @return Implicitly returns the default return type
     */
    double getDoubleValue();
    long getLongValue();
    String getStringValue();

    /**
     * @return the unit of the current value
     */
    String getUnit();

    /**
     * @return the access type of this property
     */
    CMAccessType getAccessType();

    String getName();

    /**
     * @return Specifies which return type to use for editing on the UI
     */
    ValueType getShowType();
}
