/*
 * Package-private pair of a movement category code and its description text.
 */
package com.dormevio.icon.mobile.movements;

class MovementCategory {
    public String movementCategory;
    public String movementCategoryDescription;
}
