/*
 * Wraps the fetched descriptions as a list of any description subtype, such as the trial ones, and
 * keeps the list reference as given.
 */
package com.cyvotra.mylbw.api.impl.dto;

import java.util.List;

/**
 * The result of a description task: the descriptions it fetched.
 */
public class DescriptionPagesProvider {
    private final List<? extends OwnedVersionDescriptionDto> descriptions;

    public DescriptionPagesProvider(List<? extends OwnedVersionDescriptionDto> descriptions) {
        this.descriptions = descriptions;
    }
}
