package kd.tsc.recru.common.enums.aiinterview;

/**
 * Status of a prepared interview question (recru_prequestion.questionstatus).
 */
public enum PreQuestionStatusEnum {
    /**
     * 待回答
     */
    PENDING("10");

    private final String code;

    PreQuestionStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
