/*
 * A package-private marker that adds nothing to the ICreatorFromContest contract.
 */
package com.priretec.courier.ext.contest;

interface IValidatorFromContest extends ICreatorFromContest 
{
}
