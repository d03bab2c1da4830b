package com.bratetix.onetwo.pojo.rank.rank2;

import java.io.Serializable;

public class RankItem implements Serializable {
    public String avatar;
    public String nickname;
    public String count;
}
