package com.cyvotra.mylbw.api.impl.dto;

/**
 * Description of a version's trial reading: the fields of a version's description.
 */
public class TrialVersionDescriptionDto extends OwnedVersionDescriptionDto {
}
