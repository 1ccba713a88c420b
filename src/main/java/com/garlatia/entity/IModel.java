package com.garlatia.entity;

/**
 * 实体模型，Model
 */
public interface IModel {
    /**
     * T is the success result type and K the error type; one listener receives either outcome.
     */
    interface ResultListener<T, K> {
        /**
         * 成功
         *
         * @param result 模型返回的数据
         */
        void onSucceed(T result);

        /**
         * 失败
         *
         * @param errorInfo 错误信息
         */
        void onFailed(K errorInfo);
    }

    /**
     * 释放模型的资源
     */
    void dispose();
}
