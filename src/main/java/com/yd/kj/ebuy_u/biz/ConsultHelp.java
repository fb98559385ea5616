package com.yd.kj.ebuy_u.biz;

public class ConsultHelp
{

	private static final String[] statusStr = { "", "未接受", "已接受", "未阅读", "已阅读", "未回复", "已回复 (咨询中)", "已完成 (关闭咨询)", "没有申诉", "提交申诉", "申诉处理完毕", "已评论" };
	
	public static String getStatusStr(int status) {
		String s=null;
		switch (status)
		{
			case 100:
				s="未支付";
				break;
			case 101:
				s="支付中";
				break;
			case 105:
				s="退款";
				break;
			default:
				s= statusStr[status];
				break;
		}
		return s;
	}
	
	public static boolean isUnReply(int status){
		return status>=2&&status<=5;
	}
	public static boolean isReply(int status){
		return status==6;
	}
	public static boolean isUnReceiveOrder(int status){
		return status==1;
	}
	public static boolean isConsulting(int status){
		return status>=2&&status<=6;
	}
	public static boolean isUnComment(int status){
		return status>=7&&status<=10;
	}
	public static boolean isComment(int status){
		return status==11;
	}
	public static boolean isUnPay(int status){
		return status==100;
	}
	public static boolean  isPaying(int status){
		return status==101;
	}
	public static boolean isRefund(int status){
		return status==105;
	}
}
