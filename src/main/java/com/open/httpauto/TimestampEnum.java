/*
 * Gives the current epoch time in milliseconds or in seconds, with the unit chosen by constant
 * name.
 */
package com.open.httpauto;

import cn.hutool.core.date.DateUtil;

public enum TimestampEnum {

    /**
     * 毫秒
     */
    Millisecond {
        @Override
        public Long getTime() {
            return System.currentTimeMillis();
        }
    },

    /**
     * 秒
     */
    Second {
        @Override
        public Long getTime() {
            return DateUtil.currentSeconds();
        }
    };

    abstract public Long getTime();

    /**
     * Matches case-insensitively, so second gives Second; a null or unknown name returns null.
     */
    public static TimestampEnum getEnum(String stateName){
        for(TimestampEnum enumName : values()){
            if(enumName.name().equalsIgnoreCase(stateName)){
                return enumName;
            }
        }
        return null;
    }


}
