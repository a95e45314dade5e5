package brivomex.beans;

import brivomex.entities.AliasEmailEntity;

/**
 * An alias_email row, as the email suggester hands it out.
 */
public class AliasEmail extends AliasEmailEntity {

    public AliasEmail() {
    }
}
