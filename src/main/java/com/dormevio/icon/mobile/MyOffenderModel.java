/*
 * An empty package-private model with only a no-argument constructor.
 */
package com.dormevio.icon.mobile;

class MyOffenderModel
{
    public MyOffenderModel()
    {
    }
}
