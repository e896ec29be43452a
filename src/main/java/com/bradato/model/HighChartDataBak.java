/*
 * Holds a name and a list of float values; main fills one instance with three sample values, wraps
 * it in a list and prints it as JSON using Gson.
 */
package com.bradato.model;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 序列采用系列的数据
 */
public class HighChartDataBak {

    /**
     * Serialized by Gson under the key data, and omitted when null under Gson's defaults.
     */
    private List<Float> data;

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Float> getData() {
        return data;
    }

    public void setData(List<Float> data) {
        this.data = data;
    }



    public static void main(String[] args) {

        List<HighChartDataBak> highChartDataList=new ArrayList<HighChartDataBak>();

        HighChartDataBak highChartData=new HighChartDataBak();
        highChartData.setName("用电情况统计");
        List<Float>values=new ArrayList<Float>();
        // A string that Float.valueOf cannot parse throws NumberFormatException here, so nothing
        // would be printed.
        values.add(Float.valueOf("0.103"));
        values.add(Float.valueOf("0.104"));
        values.add(Float.valueOf("0.105"));
        highChartData.setData(values);
        highChartDataList.add(highChartData);
        // The output is a one-element JSON array whose object carries name and data.
        System.out.println(new Gson().toJson(highChartDataList));




    }
}
