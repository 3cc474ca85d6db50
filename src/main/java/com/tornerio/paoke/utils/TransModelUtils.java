/*
 * Copies company fields between SeniorModel, which holds coordinates as strings, and CompanysBean,
 * which holds them as doubles, mapping cpId to id and back.
 */
package com.tornerio.paoke.utils;

import com.tornerio.paoke.bean.CompanysBean;
import com.tornerio.paoke.bean.SeniorModel;

public class TransModelUtils {

    public static CompanysBean transformModel(SeniorModel model){
        CompanysBean bean = new CompanysBean();

        bean.setCpName(model.getCpName());
        bean.setAddress(model.getAddress());
        // Double.parseDouble throws NumberFormatException on non-numeric text and
        // NullPointerException on null, so both coordinate strings must be present and numeric.
        bean.setLongitude(Double.parseDouble(model.getLongitude()));
        bean.setLatitude(Double.parseDouble(model.getLatitude()));
        bean.setId(model.getCpId());
        bean.setPraiseCount(model.getPraiseCount());

        return  bean;
    }

    public static SeniorModel transformBean(CompanysBean model){
        SeniorModel bean = new SeniorModel();

        bean.setCpName(model.getCpName());
        bean.setAddress(model.getAddress());
        bean.setLongitude(""+model.getLongitude());
        bean.setLatitude(""+model.getLatitude());
        bean.setCpId(model.getId());
        bean.setPraiseCount(model.getPraiseCount());

        return  bean;
    }

}
