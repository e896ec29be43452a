/*
 * Groups devices and scenes by area id. groupUndevice nests devices by area and then by class.
 * ListToMap indexes device classes by their id as text. groupClass combines those two results into
 * a list, per area, of the device classes present. groupScene groups scenes by area on its own.
 * The grouping methods are static synchronized, so calls to them lock on the class and run one at
 * a time.
 */
package com.bradato.utils;

import com.bradato.model.DevClass;
import com.bradato.model.Scene;
import com.bradato.model.Undevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DataUtils {

  /**
  * @Description: 将设备按照区域进行分类，并分类
  */
  public static synchronized  Map<String,Map<String,List<Undevice>>> groupUndevice(List<Undevice> undeviceList){
    Map<String,Map<String,List<Undevice>>> groupUndevice=new ConcurrentHashMap<String,Map<String,List<Undevice>>>();

    for (Undevice temp:undeviceList){

      // Skipping entries with a null or empty area id or class keeps null keys out, which
      // ConcurrentHashMap would reject with an exception.
      if(temp==null||temp.getAreaid()==null||"".equals(temp.getAreaid())||temp.getClasz()==null||"".equals(temp.getClasz())){
        continue;
      }

      Map<String,List<Undevice>> areaUndeviceListTemp=groupUndevice.get(temp.getAreaid());
      // A new inner map exists only locally until the put at the end of the loop body; for an area
      // already seen, that put just stores the same map again.
      if(areaUndeviceListTemp==null){
        areaUndeviceListTemp=new ConcurrentHashMap<String,List<Undevice>>();
      }

      List<Undevice>undeviceListTemp=areaUndeviceListTemp.get(temp.getClasz());
      if(undeviceListTemp==null){
        undeviceListTemp=new ArrayList<Undevice>();
      }

      undeviceListTemp.add(temp);
      areaUndeviceListTemp.put(temp.getClasz(),undeviceListTemp);
      groupUndevice.put(temp.getAreaid(),areaUndeviceListTemp);

    }
    return groupUndevice;
  }

  public static Map<String,DevClass> ListToMap(List<DevClass> devClassList){
    Map<String,DevClass> devClassMap=new HashMap<String,DevClass>();
    for (DevClass temp:devClassList){
      // Keys are the id as text so groupClass can look them up with the class keys from
      // groupUndevice; a duplicate id keeps the last entry.
      devClassMap.put(String.valueOf(temp.getId()),temp);
    }
    return devClassMap;
  }

  /**
  * @Description: 对区域下的设备进行分类，找到区域下存在哪些设备分类
  */
  public static synchronized Map<String,List<DevClass>> groupClass(Map<String,Map<String,List<Undevice>>> undevices,Map<String,DevClass> devClassesMap){
    Map<String,List<DevClass>> groupClasses=new ConcurrentHashMap<String,List<DevClass>>();

    for (Map.Entry<String,Map<String,List<Undevice>>> entry:undevices.entrySet()){
      List<DevClass> devClassTemp=groupClasses.get(entry.getKey());
      if(devClassTemp==null){
        devClassTemp=new ArrayList<DevClass>();
      }
      for (String key:entry.getValue().keySet()){
        // Class keys without a matching DevClass are dropped, so an area can end up with an empty
        // list.
        if(devClassesMap.get(key)!=null){
          devClassTemp.add(devClassesMap.get(key));
        }
      }
      groupClasses.put(entry.getKey(),devClassTemp);
    }

    return groupClasses;
  }

  public static synchronized Map<String,List<Scene>> groupScene(List<Scene> sceneList){
    Map<String,List<Scene>> sceneMap=new ConcurrentHashMap<String,List<Scene>>();

    for (Scene sceneTemp:sceneList){
      // Scenes with a null or empty area id are skipped; for example, scenes in areas A, A and B
      // give A two scenes and B one, in input order.
      if(sceneTemp==null||sceneTemp.getAreaid()==null||"".equals(sceneTemp.getAreaid())){
        continue;
      }
      List<Scene> sceneListTemp=sceneMap.get(sceneTemp.getAreaid());
      if(sceneListTemp==null){
        sceneListTemp=new ArrayList<Scene>();
      }
      sceneListTemp.add(sceneTemp);
      sceneMap.put(sceneTemp.getAreaid(),sceneListTemp);
    }

    return sceneMap;
  }
}
