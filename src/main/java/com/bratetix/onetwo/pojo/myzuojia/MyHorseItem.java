/*
 * Serializable entry combining an int active, an expiration string and its Horse.
 */
package com.bratetix.onetwo.pojo.myzuojia;

import java.io.Serializable;

public class MyHorseItem implements Serializable {
    public String id;
    public int active;
    public String expiration;
    public Horse horse;
}
