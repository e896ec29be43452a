/*
 * Holds one named series of float values; main builds a one-element list with three sample values
 * and prints it as JSON through Gson.
 */
package com.bradato.model;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 序列采用系列的数据
 */
public class HighChartData {

    /**
     * Gson writes this list as the JSON array under the key data; with Gson's default settings, a
     * null list is left out of the output.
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

        List<HighChartData> highChartDataList=new ArrayList<HighChartData>();

        HighChartData highChartData=new HighChartData();
        highChartData.setName("用电情况统计");
        List<Float>values=new ArrayList<Float>();
        // Each string goes through Float.valueOf, so a malformed value would throw
        // NumberFormatException before anything is printed.
        values.add(Float.valueOf("0.103"));
        values.add(Float.valueOf("0.104"));
        values.add(Float.valueOf("0.105"));
        highChartData.setData(values);
        highChartDataList.add(highChartData);
        // Prints a JSON array holding one object with the name and a three-element data array.
        System.out.println(new Gson().toJson(highChartDataList));




    }
}
