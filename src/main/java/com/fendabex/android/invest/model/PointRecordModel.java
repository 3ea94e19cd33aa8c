/*
 * Holds a points history grouped by month. Data lists TransMonthly entries, and each entry has its
 * gained and used totals and the Trans records for that month.
 */
package com.fendabex.android.invest.model;

import java.util.List;

public class PointRecordModel extends BaseModel<PointRecordModel.Data> {

	public static class Data {
		/**
		 * Typed as Object, so reading it needs a runtime type check.
		 */
		public Object currentLevelInfo;
        public int currentPoints;
        public int currentLevelId;
        public int currentLevelNumber;
        public List<TransMonthly> transMonthlyList;
	}

	public static class TransMonthly {
		public int monthlyGainPoints;
        public int monthlyUsedPoints;
        public String monthStr;
        public List<Trans> transList;
	}

	public static class Trans {
		public int id;
        public String transMemo;
        public int points;
        public int type;
        public String addTime;
	}

}
