// Platform stand-in: a validator run on an operation's data, collecting its messages.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.ExtendedDataEntity;

public abstract class AbstractValidator {

    private ExtendedDataEntity[] dataEntities;

    private final List<String> messages = new ArrayList<>();

    public abstract void validate();

    /** Runs the validator on the data and gives its messages. */
    public List<String> validate(ExtendedDataEntity[] dataEntities) {
        this.dataEntities = dataEntities;
        validate();
        return messages;
    }

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    /**
     * The data entity is ignored and a fatal error is kept like any other message, whereas the
     * platform ties each message to its row.
     */
    public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        messages.add(message);
    }

    public void addFatalErrorMessage(ExtendedDataEntity dataEntity, String message) {
        messages.add(message);
    }

    /** A built-in validator's settings; null for a custom one. */
    public Object getValidation() {
        return null;
    }
}
