// Platform stand-in: the built-in composite-key validator; it holds its settings only, the
// platform's uniqueness check itself is not reproduced.
package kd.bos.service.operation.validate;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.entity.validate.AbstractValidator;

public class CompositePKValidator extends AbstractValidator {

    private final Map<String, Object> validation;

    public CompositePKValidator(String... fieldKeys) {
        List<Map<String, String>> fields = Stream.of(fieldKeys).map(key -> Map.of("id", key)).collect(Collectors.toList());
        validation = Map.of("fields", fields);
    }

    @Override
    public void validate() {
    }

    @Override
    public Object getValidation() {
        return validation;
    }
}
