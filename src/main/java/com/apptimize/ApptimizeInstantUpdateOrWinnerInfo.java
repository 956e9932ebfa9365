/*
 * Immutable value object that the SDK fills in; the constructor is package-private, so only SDK
 * code creates instances. Both ids are boxed Long and may therefore be null. Getters return the
 * stored references as they are, including the Date objects, which callers can mutate.
 */
package com.apptimize;

import java.util.Date;

/**
 * An instant update or a test winner that applies to the user.
 */
public class ApptimizeInstantUpdateOrWinnerInfo {
    private final UpdateKind type;
    private final Long instantUpdateId;
    private final String instantUpdateName;
    private final Long winningTestId;
    private final String winningTestName;
    private final Date startDate;
    private final Date updatedDate;
    private final String customerUserId;
    private final String anonymousUserId;

    /**
     * Takes nine positional arguments in which two Long/String pairs sit next to each other, so
     * swapping the instant-update and winning-test arguments still compiles.
     */
    ApptimizeInstantUpdateOrWinnerInfo(UpdateKind type, Long instantUpdateId, String instantUpdateName, Long winningTestId,
                                       String winningTestName, Date startDate, Date updatedDate, String customerUserId,
                                       String anonymousUserId) {
        this.type = type;
        this.instantUpdateId = instantUpdateId;
        this.instantUpdateName = instantUpdateName;
        this.winningTestId = winningTestId;
        this.winningTestName = winningTestName;
        this.startDate = startDate;
        this.updatedDate = updatedDate;
        this.customerUserId = customerUserId;
        this.anonymousUserId = anonymousUserId;
    }

    public UpdateKind getType() {
        return type;
    }

    public Long getInstantUpdateId() {
        return instantUpdateId;
    }

    public String getInstantUpdateName() {
        return instantUpdateName;
    }

    public Long getWinningTestId() {
        return winningTestId;
    }

    public String getWinningTestName() {
        return winningTestName;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getUpdatedDate() {
        return updatedDate;
    }

    public String getCustomerUserId() {
        return customerUserId;
    }

    public String getAnonymousUserId() {
        return anonymousUserId;
    }
}
