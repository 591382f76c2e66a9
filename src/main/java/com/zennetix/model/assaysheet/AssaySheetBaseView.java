/*
 * Serializable holder for an assay sheet's summary fields, plus a static helper that turns a
 * suggestion JSON string into a map of Yf_SolutionInfo keyed by the JSON object's keys. The helper
 * fills no instance field.
 */
package com.zennetix.model.assaysheet;

import com.zennetix.model.Yf_SolutionInfo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssaySheetBaseView implements Serializable {
    /**
     * B超
     */
    public static final int TYPE_B_ULTRASONIC = 4;

    public boolean hasUpload;
    public String imagePath;
    public long unscrambleTime;
    public long sampling_time;
    public String hospital;//就诊医院
    public String imgUrl;//检验单图片路径
    public String codeid;//检验单唯一id
    public int sid;//检验单id

    public int exceptionItemCount;//异常指标的个数
    public int CheckItemCount;// 检验项个数

    public Map<String, Yf_SolutionInfo> yf_solution;

    /**
     * Returns an empty HashMap for null data or for text that is not a JSON object, and never
     * returns null. Each value must be an object with a res array and a desc string.
     */
    public static Map<String, Yf_SolutionInfo> getYf_Solution(String data) {
        Map<String, Yf_SolutionInfo> yf_solution = new HashMap<>();

        if (data != null) {
            JSONObject yf_solutionObj;
            try {
                yf_solutionObj = new JSONObject(data);

                Iterator<String> it = yf_solutionObj.keys();
                String key = null;
                while (it.hasNext()) {
                    key = it.next();
                    // getJSONObject throws JSONException for a non-object value, which stops parsing
                    // and keeps the entries read so far.
                    JSONObject temp = yf_solutionObj.getJSONObject(key);
                    Yf_SolutionInfo yfit = new Yf_SolutionInfo();
                    JSONArray tempJsonArray = temp.getJSONArray("res");
                    StringBuilder res = new StringBuilder();
                    // Joins res with the full-width comma and no trailing separator: ["a","b","c"]
                    // gives a，b，c, one element gives itself, and an empty array gives an empty
                    // string.
                    if (tempJsonArray.length() > 0) {
                        for (int i = 0; i < tempJsonArray.length() - 1; i++)
                            res.append(tempJsonArray.getString(i) + "，");
                        res.append(tempJsonArray.getString(tempJsonArray.length() - 1));
                    }
                    yfit.res = res.toString();
                    yfit.desc = temp.getString("desc");
                    yf_solution.put(key, yfit);
                }

            } catch (JSONException e) {
                // A missing res or desc or a malformed document ends here; entries stored before
                // the failure stay in the returned map.
                e.printStackTrace();
            }
        }
        return yf_solution;
    }

}
