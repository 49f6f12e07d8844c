package com.dalrirel.xqd.ui.operatecontrol.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Every nested type implements Serializable, because the whole graph is serialized together. A
 * field whose value is not serializable would make serialization throw NotSerializableException.
 */
public class OperateGloaDetail implements Serializable {
    /**
     * header* 头部
     * manager* Array 高管目标
     * business* Array
     * budget* Array 预算费用
     * responsibility* Array 岗位职责
     * success
     */

    public Header header;
    public List<Manager> manager;
    public List<Budget> budget;
    public List<Business> business;
    public List<Responsibility> responsibility;

    public boolean success;

    public static class Header implements Serializable {
        /**
         * responsibilityNum* int 岗位职责
         * weightedScoreItemName String 归类名
         * status* int 状态
         * comprehensiveScore double 综合得分
         * referenceName String
         * weightedScoreItem* int 综合排序
         * targetType* int 0:公司目标值 1:高管目标值 其他:部门目标值
         * year* int 年份
         * id* int id
         * score* int 分值
         * weightedScore* int 加权分
         * directorName* String 提交人
         * referenceId* int
         */

        public int responsibilityNum;
        public String weightedScoreItemName;
        public int status;
        public double comprehensiveScore;
        public String referenceName;
        public int weightedScoreItem;
        /**
         * 0 is the company target, 1 the executive target, and any other value a department
         * target.
         */
        public int targetType;
        public int year;
        public int id;
        public int score;
        public int weightedScore;
        public String directorName;
        public int referenceId;
    }

    public static class Manager implements Serializable {
        /**
         * decomposition Array 分解数组
         * depts* Array 分解部门数组
         * id* int id
         * targetValue* String 目标值
         * unit* String 单位
         * targetItem* String 指标项目
         * isExpend transient 是否被展开
         */
        public List<ManagerDecomposition> decomposition;
        public List<ManagerDepts> depts;
        public int id;
        /**
         * This is a String here, while Business and Responsibility hold numeric target values.
         */
        public String targetValue;
        public String unit;
        public String targetItem;
        /**
         * transient keeps the expand state out of Java serialization. A deserialized copy always
         * starts collapsed (false).
         */
        public transient boolean isExpend;
    }

    public static class ManagerDecomposition implements Serializable {
        /**
         * id* int
         * month* int
         * value* String
         */
        public int id;
        public int month;
        public String value;
    }

    public static class ManagerDepts implements Serializable {
        /**
         * name* String
         */
        public String name;
    }

    public static class Budget implements Serializable {
        /**
         * decomposition Array
         * id* String
         * targetItem* String
         * unit* String
         * targetItemNo* String
         * yearValue* int
         * isExpend transient
         */
        public List<BudgetDecomposition> decomposition;
        /**
         * Budget ids are Strings, unlike the int ids of the other item types.
         */
        public String id;
        public String targetItem;
        public String unit;
        public String targetItemNo;
        public int yearValue;
        /**
         * This is transient, so it is reset to false after deserialization.
         */
        public transient boolean isExpend;
    }

    public static class BudgetDecomposition implements Serializable {
        /**
         * id* int
         * month* int
         * value* int
         */
        public int id;
        public int month;
        public int value;
    }

    public static class Business implements Serializable {
        /**
         * decompositions Array
         * id* int
         * targetValue double 目标值
         * baseValue double 底限值
         * unit* String
         * targetItem* String
         * referenceName String 同行类型
         * isExpend transient
         */
        public List<BusinessDecomposition> decompositions;
        public int id;
        /** 目标值 */
        public double targetValue;
        /** 底线值 */
        public double baseValue;

        public String unit;
        public String targetItem;
        public String referenceName;
        /**
         * This is a UI-only expand flag and is not serialized.
         */
        public transient boolean isExpend;
    }

    public static class BusinessDecomposition implements Serializable {
        /**
         * targetValue double 目标值
         * baseValue double 底限值
         * id int
         * month int
         */
        public double targetValue;
        public double baseValue;
        public int id;
        public int month;
    }

    public static class Responsibility implements Serializable {
        /**
         * evaluateUserName* String
         * evaluateUserId* int
         * targetValue* double
         * id* int
         * baseValue* double
         * actualValue double
         * weight* int
         * unit* String
         * typeName* String
         * score* int
         * type* int 1:定量 2:定性
         * targetItem* String
         */
        public String evaluateUserName;
        public int evaluateUserId;
        public double targetValue;
        public int id;
        public double baseValue;
        public double actualValue;
        public int weight;
        public String unit;
        public String typeName;
        public int score;
        /**
         * 1 is quantitative and 2 is qualitative. ResponsibilityGloalAdapter shows the numeric
         * values only for 1.
         */
        public int type;
        public String targetItem;
    }

}
