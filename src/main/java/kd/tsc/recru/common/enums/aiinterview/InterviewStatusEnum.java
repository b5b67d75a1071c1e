package kd.tsc.recru.common.enums.aiinterview;

/**
 * Status of an AI interview (recru_ai_interview.interviewstatus).
 */
public enum InterviewStatusEnum {
    /**
     * 待面试
     */
    PENDING("10"),
    /**
     * 面试中
     */
    IN_PROGRESS("20"),
    /**
     * 已过期
     */
    EXPIRED("40"),
    /**
     * 已中止
     */
    ACTIVE_INTERRUPTION("50"),
    /**
     * 异常中止
     */
    ABNORMAL_INTERRUPTION("60");

    private final String code;

    InterviewStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
