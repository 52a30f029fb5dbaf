/*
 * Converts text to lower or upper case, with the direction picked by name through getEnum; md5Sign
 * uses it to set a signature's letter case.
 */
package com.open.httpauto;

import java.util.Objects;

public enum UpperLowerEnum {

    LOWER {
        @Override
        public String format(final String text) {
            // Null text passes through as null instead of throwing.
            if(Objects.isNull(text)){
                return null;
            }
            return text.toLowerCase();
        }
    },
    UPPER {
        @Override
        public String format(final String text) {
            if(Objects.isNull(text)){
                return null;
            }
            return text.toUpperCase();
        }
    };

    public abstract String format(String text);

    /**
     * Matches names case-insensitively. A null or unknown name returns null, and md5Sign then
     * leaves its signature unchanged.
     */
    public static UpperLowerEnum getEnum(String stateName){
        for(UpperLowerEnum enumName : values()){
            if(enumName.name().equalsIgnoreCase(stateName)){
                return enumName;
            }
        }
        return null;
    }

}
