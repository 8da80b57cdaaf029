/*
 * Gson-mapped settings holder with a list of Settings and a CommonInfo; getType supplies the
 * generic type that deserializing it needs.
 */
package com.tormevel.best.samsung_ringtones;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class JsonSetting {
  /**
   * Under Gson's default naming this binds to a JSON key spelled exactly "ServerInfo".
   */
  private List<Settings> ServerInfo;
  private CommonInfo commonInfo;

  public static Type getType() {
    return new TypeToken<JsonSetting>() {
    }.getType();
  }

  public List<Settings> getServerInfo() {
    return ServerInfo;
  }

  public void setServerInfo(List<Settings> serverInfo) {
    ServerInfo = serverInfo;
  }

  public CommonInfo getCommonInfo() {
    return commonInfo;
  }

  public void setCommonInfo(CommonInfo commonInfo) {
    this.commonInfo = commonInfo;
  }
}
