/*
 * Reads and writes assay sheet rows in the assaysheet table of one SQLiteDatabase, and keeps
 * per-category counts in the assaysheetCategory table matched to them. Queries run raw SQL and
 * turn each row into an AssaySheet through readSheetFromCursor. Writes build ContentValues, mostly
 * through sheetConvert, and match rows either by the local key id or by the sheet id sid.
 * insertAssaySheets, saveAssaySheets and deleteAssaySheet then call updateCategoryInfo, which
 * recounts all sheets by category and upserts the counts. Every public write method catches and
 * prints its exceptions rather than throwing, so callers get no failure signal.
 */
package com.zennetix.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.SparseArray;

import com.zennetix.framework.log.LogPrinter;
import com.zennetix.model.assaysheet.AssaySheet;
import com.zennetix.model.assaysheet.AssaySheetBaseView;
import com.zennetix.model.assaysheet.AssaySheetCategoryInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Holds no state but the database it wraps, and every call runs its SQL at once on the caller's
 * thread.
 */
public class AssaysheetProvider{
	public static final String TAG=AssaysheetProvider.class.getSimpleName();
	private SQLiteDatabase mDatabase;

	/**
	 * Rejects a null database here, so the failure shows at construction rather than at the first
	 * query.
	 */
	public AssaysheetProvider(SQLiteDatabase database){
		if(database == null){
			throw new NullPointerException("databse不能为空!");
		}
		this.mDatabase = database;
	}
	
	/**
	 * 提供根据分类id进行查询的方法
	 * @param categoryId 化验单分类id
	 * @return
	 */
	public List<AssaySheet> selectAssaySheetsByCategoryId(int categoryId){
		Cursor cursor=null;
		// Any negative categoryId, such as the -1 passed by selectAssaySheets, drops the category
		// filter.
		if(categoryId<0){
			//不分类查询
			cursor=mDatabase .rawQuery("select * from assaysheet", null);
		}else{
			//按分类查询
			cursor=mDatabase .rawQuery("select * from assaysheet where cate_id=?",new String[]{String.valueOf(categoryId)});
		}
		// No ORDER BY is given, so rows come back in whatever order SQLite returns them.
		List<AssaySheet> result=new ArrayList<AssaySheet>();
		while(cursor.moveToNext()){
			result.add(this.readSheetFromCursor(cursor));
		}
		cursor.close();
		return result;
	}
	
	/**
	 * 提供按照分类id进行分页，查询的方法
	 * @param pageIndex 起始页
	 * @param pageSize 每页的数量
	 * @param categoryId 化验单分类ID
	 * @return
	 */
	public List<AssaySheet> selectAssaySheetsByCategoryId(int pageIndex, int pageSize,int categoryId) {
		// Pages are 1-based: pageIndex 3 with pageSize 20 gives offset 40, so rows 41 to 60;
		// pageIndex 0 gives -20, which is clamped to 0, the first page.
		int fromIndex = (pageIndex - 1) * pageSize;
		if (fromIndex < 0) {
			fromIndex = 0;
		}
		int maxResult = pageSize;
		Cursor cursor=null;
		// The limit and offset are ints joined into the SQL text, while the category id is bound
		// as a parameter; a negative category again means all rows.
		if(categoryId<0){
			//全部查询
			cursor = mDatabase.rawQuery("select * from assaysheet limit "+ maxResult + " offset " + fromIndex, null);
		}else{
			//按照分类Id查询
			cursor = mDatabase.rawQuery("select * from assaysheet where cate_id=? limit "+ maxResult + " offset " + fromIndex, new String[]{String.valueOf(categoryId)});
		}
		List<AssaySheet> result = new ArrayList<AssaySheet>();
		while (cursor.moveToNext()) {
			result.add(this.readSheetFromCursor(cursor));
		}
		cursor.close();
		return result;
	}

	/**
	 * 提供查询所以数据的方法
	 * @return
	 */
	public List<AssaySheet> selectAssaySheets() {
		// Passing -1 takes the unfiltered branch of the one-argument query.
		return this.selectAssaySheetsByCategoryId(-1);
	}
	
	/**
	 * 按页数取出数据
	 * @param pageIndex 起始页索引
	 * @param pageSize 每页取出的数据
	 * @return
	 */
	public List<AssaySheet> selectAssaySheets(int pageIndex, int pageSize){
		// Same paging as the three-argument overload, with -1 meaning no category filter.
		return this.selectAssaySheetsByCategoryId(pageIndex, pageSize, -1);
	}

	/** 实现化验单的信息的更新,目前这个更新的信息是两个字段:hospital,sampling_time */
	public void updateAssaySheet(AssaySheetBaseView assaySheet) {
		// Only hospital, sampling_time and hasUpload are written, matched by sid; an empty
		// hospital or a sampling_time of zero or less leaves the stored value as it was, while
		// hasUpload is always written as 1 or 0.
		try {
			ContentValues contentValues = new ContentValues();
			// 医院名称不为空的时候，更新
			if (!TextUtils.isEmpty(assaySheet.hospital)) {
				contentValues.put("hospital",assaySheet.hospital);
			}
			if (assaySheet.sampling_time > 0) {
				contentValues.put("sampling_time",assaySheet.sampling_time);
			}
			contentValues.put("hasUpload",assaySheet.hasUpload ? 1 : 0);
			// If no row has that sid, the update changes nothing and nothing reports it.
			mDatabase.update("assaysheet",contentValues,"sid = ?",new String[] {String.valueOf(assaySheet.sid) });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 批量更新化验单对应的Id */
	public void updateAssaySheetId(List<AssaySheet> assaySheets) {
		// A null list is ignored; all updates share one transaction, so if any of them throws,
		// endTransaction runs without setTransactionSuccessful and the earlier ones are rolled
		// back.
		if (assaySheets != null) {
			mDatabase.beginTransaction();
			try {
				for (AssaySheet assaySheet : assaySheets) {
					ContentValues contentValues = new ContentValues();
					contentValues.put("sid",assaySheet.getAssaySheetId());
					// Rows are matched by the local id and receive the sheet's sid, tying locally
					// stored rows to the sid that other lookups use.
					mDatabase.update("assaysheet",contentValues,"id = ?",new String[] { String.valueOf(assaySheet.getId()) });
				}
				mDatabase.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				mDatabase.endTransaction();
			}
		}
	}

	/**
	 * 更新化验单
	 * 
	 * @param assaySheet
	 */
	public void updateAssaySheet(AssaySheet assaySheet) {
		// A null sheet is only logged and nothing is written.
		if (assaySheet == null) {
			LogPrinter.debug("更新化验单失败,化验单对象为空!");
		} else {
			try {
				// Writes the same column list as sheetConvert but matches by local id, not sid, so
				// both lists must change together when a column is added.
				ContentValues contentValues = new ContentValues();
				// 化验单的id
				contentValues.put("sid", assaySheet.getAssaySheetId());
				// 本地的SD卡的路径
				contentValues.put("imgPath",assaySheet.getImageFilePath());
				// 服务器上面的原图路径
				contentValues.put("imgUrl",assaySheet.getImageUrl());
				// 服务器上面的缩略图的路径
				contentValues.put("img_small",assaySheet.getThumbImageUrl());
				// 化验单保存在服务器上的时间
				contentValues.put("s_time",assaySheet.getUploadTime());
				// 化验单对应的医院
				contentValues.put("hospital",assaySheet.getHospitalName());
				// 化验单的消息概况
				contentValues.put("overview",assaySheet.overview);
				// 检验时间(采样时间)
				contentValues.put("sampling_time",assaySheet.getSamplingTime());
				// 上传到服务器的状态
				contentValues.put("hasUpload",assaySheet.getUploadStatus());
				// 化验单的状态
				contentValues.put("status",assaySheet.getStatus());
				// 是否解析
				contentValues.put("unscramble",assaySheet.getUnscramble());
				// 解析时间
				contentValues.put("unscrambleTime",assaySheet.getAnalyseTime());
				//分类id
				contentValues.put("cate_id", assaySheet.getCategoryId());
				//分类名称
				contentValues.put("cate_name", assaySheet.getCategoryName());
				//指标数
				contentValues.put("index_num", assaySheet.getAssayItemCount());
				//异常指标数
				contentValues.put("anomaly_index_num", assaySheet.getExceptionItemCount());
				contentValues.put("yf_solution",assaySheet.yf_solution);
				//编码id
				contentValues.put("codeid", assaySheet.getCodeId());
				// If getId does not hold a stored local id, no row matches and nothing changes.
				mDatabase.update("assaysheet",contentValues,"id = ?",new String[] { String.valueOf(assaySheet.getId()) });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 批量更新化验单
	 * 
	 * @param assaySheets
	 */
	public void updateAssaySheet(List<AssaySheet> assaySheets) {
		if (assaySheets != null) {
			// One transaction for the whole list: an exception from any sheet rolls back the
			// updates already made for earlier sheets.
			mDatabase.beginTransaction();
			try {
				for (AssaySheet assaySheet : assaySheets) {
					// Same columns as sheetConvert, with the row chosen by local id.
					ContentValues contentValues = new ContentValues();
					// 化验单的id
					contentValues.put("sid",assaySheet.getAssaySheetId());
					// 本地的SD卡的路径
					contentValues.put("imgPath",assaySheet.getImageFilePath());
					// 服务器上面的原图路径
					contentValues.put("imgUrl",assaySheet.getImageUrl());
					// 服务器上面的缩略图的路径
					contentValues.put("img_small",assaySheet.getThumbImageUrl());
					// 化验单保存在服务器上的时间
					contentValues.put("s_time",assaySheet.getUploadTime());
					// 化验单对应的医院
					contentValues.put("hospital",assaySheet.getHospitalName());
					// 化验单的消息概况
					contentValues.put("overview",assaySheet.overview);
					// 检验时间(采样时间)
					contentValues.put("sampling_time",assaySheet.getSamplingTime());
					// 上传到服务器的状态
					contentValues.put("hasUpload",assaySheet.getUploadStatus());
					// 化验单的状态
					contentValues.put("status",assaySheet.getStatus());
					// 是否解析
					contentValues.put("unscramble",assaySheet.getUnscramble());
					// 解析时间
					contentValues.put("unscrambleTime",assaySheet.getAnalyseTime());
					//分类id
					contentValues.put("cate_id", assaySheet.getCategoryId());
					//分类名称
					contentValues.put("cate_name", assaySheet.getCategoryName());
					//指标数
					contentValues.put("index_num", assaySheet.getAssayItemCount());
					//异常指标数
					contentValues.put("anomaly_index_num", assaySheet.getExceptionItemCount());
					contentValues.put("yf_solution",assaySheet.yf_solution);
					//编码id
					contentValues.put("codeid", assaySheet.getCodeId());
					mDatabase.update("assaysheet",contentValues,"id = ?",new String[] { String.valueOf(assaySheet.getId()) });
				}
				mDatabase.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				mDatabase.endTransaction();
			}
		}
	}

	/** 查询化验单总数 */
	public int selectAssaysheetCount() {
		int count = 0;
		// count(sid) skips rows whose sid is NULL, so it can be lower than the number of rows.
		Cursor cursor = mDatabase.rawQuery("select count(sid) as assaysheetCount from assaysheet", null);
		if (cursor != null) {
			if (cursor.moveToNext()) {
				count = cursor.getInt(cursor.getColumnIndex("assaysheetCount"));
			}
			cursor.close();
		}
		return count;
	}

	/** 查询服务器最大的ID */
	public int selectAssaysheetMaxID() {
		int maxSheetID = 0;
		// Takes the maximum over sid, not over the local id column; on an empty table the maximum
		// is NULL.
		Cursor cursor = mDatabase.rawQuery("select max(sid) as maxId from assaysheet", null);
		if (cursor != null) {
			if (cursor.moveToNext()) {
				maxSheetID = cursor.getInt(cursor.getColumnIndex("maxId"));
			}
			cursor.close();
		}
		return maxSheetID;
	}

	/** 根据Id查询化验单 */
	public AssaySheet selectAssaySheet(int assaysheetId) {
		AssaySheet assaySheet = null;
		// Looks up by sid, not by local id; if several rows share a sid only the first returned is
		// read, and no match gives null.
		Cursor cursor = mDatabase.rawQuery("select * from assaysheet where sid = ?",
				new String[] { String.valueOf(assaysheetId) });
		if (cursor != null) {
			if (cursor.moveToNext()) {
				assaySheet = this.readSheetFromCursor(cursor);
			}
			cursor.close();
		}
		return assaySheet;
	}

	/** 查询化验单是否存在 */
	public boolean sheetExist(int assaySheetId) {
		boolean exist = false;
		// Selecting only id is enough, since any row with the sid makes the sheet count as
		// present.
		Cursor cursor = mDatabase.rawQuery("select id from assaysheet where sid = ?", new String[] { String.valueOf(assaySheetId)});
		if (cursor.moveToNext()) {
			exist = true;
		}
		cursor.close();
		return exist;
	}

	/** 插入化验单 */
	public void insertAssaySheets(List<AssaySheet> assaySheets) {
		if (assaySheets != null) {
			try {
				// The inner finally ends the transaction before the category recount, so the
				// recount runs in its own transaction; a failing insert rolls back the whole batch
				// and skips the recount.
				mDatabase.beginTransaction();
				try {
					for (AssaySheet sheet : assaySheets) {
						// 插入化验单
						long id = mDatabase.insert("assaysheet", null, this.sheetConvert(sheet));
						// insert returns -1 when the row could not be written, and that value is
						// then stored as the sheet's id.
						sheet.setId(id);
					}
					mDatabase.setTransactionSuccessful();
				} finally {
					mDatabase.endTransaction();
				}
				// 更新分类
				this.updateCategoryInfo();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}

	/** 本地化验单存储在数据库,有的存在更新，没有的id插入 */
	public void saveAssaySheets(List<AssaySheet> assaySheets) {
		if (assaySheets != null) {
			try {
				// Start time for the duration logged after the transaction ends.
				long t = System.currentTimeMillis();
				mDatabase.beginTransaction();
				try {
					for (AssaySheet sheet : assaySheets) {
						// The check runs inside the open transaction, so a sid inserted earlier in
						// this same list is found and updated rather than inserted a second time.
						if (this.sheetExist(sheet.getAssaySheetId())) {
							// Overwrites every row with that sid using all sheetConvert columns;
							// on this path the sheet's local id is left as it was.
							mDatabase.update("assaysheet",this.sheetConvert(sheet),"sid = ?",new String[] { String.valueOf(sheet.getAssaySheetId()) });
						} else {
							long id = mDatabase.insert("assaysheet", null,this.sheetConvert(sheet));
							LogPrinter.debug(TAG,"saveAssaySheets返回的Id" +id);
							sheet.setId(id);
						}
					}
					mDatabase.setTransactionSuccessful();
				} finally {
					mDatabase.endTransaction();
				}
				LogPrinter.debug(TAG, "->saveAssaySheets->耗时:"+ (System.currentTimeMillis() - t));
				// 更新分类
				this.updateCategoryInfo();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}

	/** 查询所有未分析的化验单ID */
	public ArrayList<Integer> selectNotAnalyzeSheetId() {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		try {
			// Sheets whose unscramble is neither 0 nor 1 appear neither here nor in
			// selectAnalyzeSheetId.
			Cursor cursor = mDatabase.rawQuery("select sid from assaysheet where unscramble=?",new String[] { "0" });
			while (cursor.moveToNext()) {
				int sheetID = cursor.getInt(cursor.getColumnIndex("sid"));
				ids.add(sheetID);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ids;
	}

	/** 查询所有已分析的化验单ID */
	public HashSet<Integer> selectAnalyzeSheetId() {
		// A HashSet, unlike the list in selectNotAnalyzeSheetId, keeps only one entry when several
		// rows share a sid.
		HashSet<Integer> idSet = new HashSet<Integer>();
		try {
			Cursor cursor = mDatabase.rawQuery("select sid from assaysheet where unscramble=?",new String[] { "1" });
			while (cursor.moveToNext()) {
				int sheetID = cursor.getInt(cursor.getColumnIndex("sid"));
				idSet.add(sheetID);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return idSet;
	}

	/** 根据化验单的ID删除所对应的化验单 */
	public void deleteAssaySheet(int sheetId) {
		try {
			SQLiteDatabase sqLiteDatabase = mDatabase;
			// Removes every row with that sid, then recounts; the recount writes only categories
			// that still have at least one sheet.
			sqLiteDatabase.delete("assaysheet","sid = ?",new String[] { String.valueOf(sheetId) });
			// 更新分类
			this.updateCategoryInfo();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	/** 查询化验单分类（化验单按时间 、化验单类型） */
	public List<AssaySheetCategoryInfo> selectAssaysheetCategorys() {
		// Counts are built in memory from all sheet rows rather than read from assaysheetCategory;
		// for example, sheets in categories 5, 2 and 5 give (2, count 1) then (5, count 2), since
		// SparseArray keeps keys in ascending order.
		List<AssaySheetCategoryInfo> categorys = new ArrayList<AssaySheetCategoryInfo>();
		// Needs DatabaseManager to have been initialized, since it reads the helper's database
		// name, which is only printed.
		String dbNameStr=DatabaseManager.getLoginDatabaseName();
		System.out.println("读取数据库分类信息的时候的数据库的名称--->"+dbNameStr);
		List<AssaySheet> assaySheets = this.selectAssaySheets();
		if (assaySheets.size() > 0) {
			SparseArray<AssaySheetCategoryInfo> tmp = new SparseArray<AssaySheetCategoryInfo>();
			for (AssaySheet sheet : assaySheets) {
				SparseArray<AssaySheetCategoryInfo> tempContainer = tmp;
				AssaySheetCategoryInfo info = tempContainer.get(sheet.getCategoryId());
				if (info == null) {
					info = new AssaySheetCategoryInfo();
					info.categoryId = sheet.getCategoryId();
					// The first sheet seen in a category supplies its name, and category 0 keeps
					// that stored name here instead of a fixed one.
					info.categoryName = sheet.getCategoryName();
					tmp.put(sheet.getCategoryId(), info);
				}
				info.assaySheetCount++;
			}
			for (int i = 0; i < tmp.size(); i++) {
				AssaySheetCategoryInfo info = tmp.valueAt(i);
				categorys.add(info);
			}
		}
		return categorys;
	}

	/** 删除所有的化验单 */
	public void clearAssaySheet() {
		try {
			// The two deletes run outside a transaction, so if the second throws the sheets are
			// already gone and the exception is only printed.
			String deleteAssaySheetSQL = "delete from assaysheet;";
			mDatabase.execSQL(deleteAssaySheetSQL);
			String deleteAssaySheetCategorySQL = "delete from assaysheetCategory;";
			mDatabase.execSQL(deleteAssaySheetCategorySQL);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/** 化验单模型转换ContentValues */
	private ContentValues sheetConvert(AssaySheet assaySheet) {
		// Maps every stored field except the local id, which callers set from insert's return
		// value or use as the match key in updates.
		ContentValues contentValues = new ContentValues();
		// 化验单的id
		contentValues.put("sid",assaySheet.getAssaySheetId());
		// 本地的SD卡的路径
		contentValues.put("imgPath",assaySheet.getImageFilePath());
		// 服务器上面的原图路径
		contentValues.put("imgUrl",assaySheet.getImageUrl());
		// 服务器上面的缩略图的路径
		contentValues.put("img_small",assaySheet.getThumbImageUrl());
		// 化验单保存在服务器上的时间
		contentValues.put("s_time",assaySheet.getUploadTime());
		// 化验单对应的医院
		contentValues.put("hospital",assaySheet.getHospitalName());
		// 化验单的消息概况
		contentValues.put("overview",assaySheet.overview);
		// 检验时间(采样时间)
		contentValues.put("sampling_time",assaySheet.getSamplingTime());
		// 上传到服务器的状态
		contentValues.put("hasUpload",assaySheet.getUploadStatus());
		// 化验单的状态
		contentValues.put("status",assaySheet.getStatus());
		// 是否解析
		contentValues.put("unscramble",assaySheet.getUnscramble());
		// 解析时间(也是用户分析化验单的时间)
		contentValues.put("unscrambleTime",assaySheet.getAnalyseTime());
		//分类id
		contentValues.put("cate_id", assaySheet.getCategoryId());
		//分类名称
		contentValues.put("cate_name", assaySheet.getCategoryName());
		//指标数
		contentValues.put("index_num", assaySheet.getAssayItemCount());
		//异常指标数
		contentValues.put("anomaly_index_num", assaySheet.getExceptionItemCount());
		contentValues.put("yf_solution",assaySheet.yf_solution);
		//编码id
		contentValues.put("codeid", assaySheet.getCodeId());
		return contentValues;
	}

	/**
	 * 化验单分类信息更新
	 */
	private void updateCategoryInfo() {
		// Recounts from a full read of assaysheet instead of adjusting by the change, so stored
		// counts match the table after any mix of inserts, updates and deletes, at the cost of
		// reading all rows each call.
		List<AssaySheet> assaySheets = this.selectAssaySheets();
		SparseArray<AssaySheetCategoryInfo> categoryInfo = new SparseArray<AssaySheetCategoryInfo>();
		for (AssaySheet assaySheet : assaySheets) {
			// 分类id
			int key = assaySheet.getCategoryId();
			AssaySheetCategoryInfo currentCategory = categoryInfo.get(key);

			if (currentCategory == null) {
				currentCategory = new AssaySheetCategoryInfo();
				// 化验单数量
				currentCategory.assaySheetCount = 1;
				// 化验单的分类id
				currentCategory.categoryId = key;
				// Category 0 always gets this fixed name, whatever name its sheets carry.
				if (key == 0) {
					currentCategory.categoryName = "未分类";
				} else {
					// 化验单分类名称
					currentCategory.categoryName = assaySheet.getCategoryName();
				}
				categoryInfo.put(key, currentCategory);
			} else {
				currentCategory.assaySheetCount++;
			}
		}

		// All upserts share one transaction; an exception ends it without success, rolling them
		// all back, and reaches the caller's catch.
		mDatabase.beginTransaction();
		try {
			for (int i = 0; i < categoryInfo.size(); i++) {
				int categoryId = categoryInfo.keyAt(i);
				AssaySheetCategoryInfo currentCategory = categoryInfo.get(categoryId);
				// 首先查询,该分类数据存在不存在
				Cursor cursor = mDatabase
						.rawQuery(
								"select assay_count from assaysheetCategory where cate_id=?",
								new String[] { String.valueOf(categoryId) });
				if (cursor != null) {
					// For a category row that already exists, only assay_count changes: it is set to
					// the number counted now, and the stored name is kept.
					if (cursor.moveToNext()) {
						// 分类存在则更新
						ContentValues contentValues = new ContentValues();
						contentValues.put("assay_count",currentCategory.assaySheetCount);
						mDatabase.update("assaysheetCategory",contentValues,"cate_id = ?",new String[] { String.valueOf(categoryId) });
					} else {
						// 插入Category封装对象AssaySheetCategoryInfo
						ContentValues contentValues = new ContentValues();
						//分类id
						contentValues.put("cate_id",currentCategory.categoryId);
						//分类名称
						contentValues.put("cate_name",currentCategory.categoryName);
						//化验单数量
						contentValues.put("assay_count",currentCategory.assaySheetCount);
						// A category seen for the first time is stored with its id, name and count
						// together.
						mDatabase.insert("assaysheetCategory", null, contentValues);
					}
					cursor.close();
				}
			}

			mDatabase.setTransactionSuccessful();
		} finally {
			mDatabase.endTransaction();
		}
	}

	/** 提供将数据库中读取的化验单 */
	private AssaySheet readSheetFromCursor(Cursor cursor) {
		AssaySheet assaySheet = new AssaySheet();
		// getColumnIndex returns -1 for a column the query did not select, and each such field
		// keeps AssaySheet's default, so narrow selects still produce a sheet.
		int index = cursor.getColumnIndex("sid");
		if (index != -1) {
			assaySheet.setAssaySheetId(cursor.getInt(index));
		}
		index = cursor.getColumnIndex("id");
		if (index != -1) {
			assaySheet.setId(cursor.getLong(index));
		}
		index = cursor.getColumnIndex("imgPath");
		if (index != -1) {
			assaySheet.setImageFilePath(cursor.getString(index));
		}
		index = cursor.getColumnIndex("hasUpload");
		if (index != -1) {
			assaySheet.setUploadStatus(cursor.getInt(index));
		}
		index = cursor.getColumnIndex("imgUrl");
		if (index != -1) {
			assaySheet.setImageUrl(cursor.getString(index));
		}
		index = cursor.getColumnIndex("img_small");
		if (index != -1) {
			assaySheet.setThumbImageUrl(cursor.getString(index));
		}
		index = cursor.getColumnIndex("s_time");
		if (index != -1) {
			assaySheet.setUploadTime(cursor.getLong(index));
		}
		index = cursor.getColumnIndex("hospital");
		if (index != -1) {
			assaySheet.setHospitalName(cursor.getString(index));
		}
		index = cursor.getColumnIndex("overview");
		if (index != -1) {
			assaySheet.overview = cursor.getString(index);
		}
		index = cursor.getColumnIndex("sampling_time");
		if (index != -1) {
			assaySheet.setSamplingTime(cursor.getLong(index));
		}
		index = cursor.getColumnIndex("status");
		if (index != -1) {
			// status is read back through setStatusValue, while sheetConvert writes it from
			// getStatus.
			assaySheet.setStatusValue(cursor.getInt(index));
		}
		index = cursor.getColumnIndex("unscramble");
		if (index != -1) {
			assaySheet.setUnscramble(cursor.getInt(index));
		}
		index = cursor.getColumnIndex("unscrambleTime");
		if (index != -1) {
			assaySheet.setAnalyseTime(cursor.getLong(index));
		}
		index = cursor.getColumnIndex("cate_id");
		if (index != -1) {
			assaySheet.setCategoryId(cursor.getInt(index));
		}
		index = cursor.getColumnIndex("cate_name");
		if (index != -1) {
			assaySheet.setCategoryName(cursor.getString(index));
		}
		index = cursor.getColumnIndex("index_num");
		if (index != -1) {
			assaySheet.setAssayItemCount(cursor.getInt(index));
		}
		index = cursor.getColumnIndex("anomaly_index_num");
		if (index != -1) {
			assaySheet.setExceptionItemCount(cursor.getInt(index));
		}
		index = cursor.getColumnIndex("yf_solution");
		if (index != -1) {
			assaySheet.yf_solution = cursor.getString(index);
		}
		index = cursor.getColumnIndex("codeid");
		if (index != -1) {
			assaySheet.setCodeId(cursor.getString(index));
		}
		return assaySheet;
	}

	public static class CategoryModel {
		public String categoryName;
		public int newCategoryId;
	}

}
