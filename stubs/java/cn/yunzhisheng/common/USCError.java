// Stand-in for the Yunzhisheng SDK's error (cn.yunzhisheng.common.USCError).
package cn.yunzhisheng.common;

public class USCError {
}
