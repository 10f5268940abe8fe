/*
 * Empty interface that declares no constants or methods, so implementing it adds nothing.
 */
package gov.calvalio.interfaces;

public interface BSIReturnCodes
{
}
