package com.bratetix.onetwo.module.personal.wawa;

import java.io.Serializable;

public class MyAddressData implements Serializable {
}
