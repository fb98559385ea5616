package com.fendabex.comlib.im.consult_chat;

/** 问诊消息查看（只读），布局由 configeLayoutContentID 给出 */
public abstract class ConsultViewActivity extends BaseConsultActivity {
}
